/*
 * Section object CB fills from "es." keys; port stays 9200 unless set.
 */
package com.evvilio.util.common;

import java.io.Serializable;

public class ConfigurationEs implements Serializable{
    public String nodes ;
    public int port = 9200;
}
