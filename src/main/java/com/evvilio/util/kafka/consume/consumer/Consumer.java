package com.evvilio.util.kafka.consume.consumer;

import com.evvilio.util.kafka.consume.reader.Reader;

import java.util.Properties;

import kafka.consumer.ConsumerConfig;
import kafka.javaapi.consumer.ConsumerConnector;

/**
 * Base of the old high-level Kafka consumers: one topic, its settings and the reader that gets
 * each message.
 */
public class Consumer extends Thread {

	protected String topic;
	protected Properties props;
	protected Reader reader;
	protected ConsumerConnector consumer;

	public Consumer(String topic, Properties props) {
		this.topic = topic;
		this.props = props;
	}

	public Consumer(String topic, Reader reader, Properties props) {
		this(topic, props);
		this.reader = reader;
	}

	public ConsumerConfig constructConsumerConfig(Properties props) {
		return new ConsumerConfig(props);
	}
}
