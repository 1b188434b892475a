/*
 * Connects a Kafka consumer to subclass hooks meant for writing to Elasticsearch. The constructor
 * builds consumer properties and creates an anonymous CommonConsumer whose process methods forward
 * to handle. It then stores the Elasticsearch address and starts consuming last. Subclasses
 * override handle and can call getJest, which creates the client on first use.
 */
package com.evvilio.util.kafka.out;

import com.evvilio.util.es.Jest;
import com.evvilio.util.kafka.consume.consumer.CommonConsumer;

import java.util.Properties;

public class Kafka2Es {
	private String esHosts;
	private int esPort;
	private Jest jest;

	private CommonConsumer commonConsumer;

	public Kafka2Es(int dataType, String zk, String topic, String groupId, String esHosts,  int esPort,int batchSize){
		// With "largest", a group with no stored offset starts from the newest messages rather
		// than the oldest.
		Properties props = initKafkaParams(groupId, zk, "largest");
		this.commonConsumer = initCommonConsumer(dataType, topic, props);
		this.esHosts = esHosts;
		this.esPort = esPort;
		// Started only after host and port are set, so getJest called from handle sees them.
		this.commonConsumer.start();
	}

	public Properties initKafkaParams(String groupId, String zk, String autoOffset){
		Properties props = new Properties();
		props.setProperty("group.id",groupId);
		props.setProperty("zookeeper.connect",zk);
		props.setProperty("auto.offset.reset",autoOffset);
		props.setProperty("zookeeper.session.timeout.ms","100000");
		props.setProperty("zookeeper.connection.timeout.ms","10000");
		props.setProperty("zookeeper.sync.time.ms", "10000");
		props.setProperty("auto.commit.interval.ms", "10000");
		props.setProperty("rebalance.backoff.ms", "10000");
		props.setProperty("rebalance.max.retries", "11");

		return props;
	}

	public CommonConsumer initCommonConsumer(int dataType, String topic, Properties props) {
		this.commonConsumer = new CommonConsumer(dataType, topic, props) {
			@Override
			public void process(byte[] message) {
				handle(message);
			}

			@Override
			public void process(String message) {
				handle(message);
			}
		};
		return commonConsumer;
	}

	/**
	 * Empty hooks: unless a subclass overrides them, consumed messages are dropped.
	 */
	public void handle(byte[] message){}
	public void handle(String message){}

	public Jest getJest(){
		if(jest==null){
			jest  = Jest.getInstance(esHosts,esPort);
		}
		return jest;
	}

}
