/*
 * Section object CB fills from "mysql." keys; driver keeps its default class name unless a
 * "mysql.driver" key replaces it.
 */
package com.evvilio.util.common;

import java.io.Serializable;

public class ConfigurationMysql implements Serializable{
    public String driver = "com.mysql.jdbc.Driver";
    public String url;
    public String username;
    public String password ;
}
