/*
 * Deprecated consumer that takes its reader from the caller and builds its own high-level Kafka
 * connector from the config made out of props.
 */
package com.evvilio.util.kafka.consume.consumer;

import com.evvilio.util.kafka.consume.reader.Reader;

import java.util.Properties;

import kafka.consumer.ConsumerConfig;

@Deprecated
public class ConcreteConsumer extends Consumer{

	public ConcreteConsumer(String topic, Reader reader, Properties props) {
		super(topic,reader,props);
		ConsumerConfig config = this.constructConsumerConfig(props);
		this.consumer = kafka.consumer.Consumer.createJavaConsumerConnector(config);
	}

}
