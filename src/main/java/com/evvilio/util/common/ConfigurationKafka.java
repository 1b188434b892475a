/*
 * Section object CB fills from "kafka." keys; "kafka.metadata.broker.list" sets
 * metadata_broker_list.
 */
package com.evvilio.util.common;

import java.io.Serializable;

public class ConfigurationKafka implements Serializable{
    public String metadata_broker_list ;
}
