/*
 * Section object CB fills from "zookeeper." keys; "zookeeper.znode.parent" sets znode_parent, and
 * port defaults to 2181.
 */
package com.evvilio.util.common;

import java.io.Serializable;

public class ConfigurationZookeeper implements Serializable {
    public int port = 2181 ;
    public String quorum;
    public String connect ;
    public String znode_parent ;
}
