/*
 * Section object CB fills from "redis." keys; int fields are parsed from text, and
 * "redis.max.idle" reaches maxIdle through the camelCase fallback.
 */
package com.evvilio.util.common;

import java.io.Serializable;

public class ConfigurationRedis implements Serializable{
    public String host;
    public String password ;
    public int port = 6379;
    public int maxIdle;
    public int maxTotal;
    public int minIdle;
    public int timeout;
    public String cluster;
}
