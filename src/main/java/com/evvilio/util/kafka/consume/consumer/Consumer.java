package com.evvilio.util.kafka.consume.consumer;

import com.evvilio.util.kafka.consume.reader.Reader;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kafka.consumer.ConsumerConfig;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;
import kafka.message.MessageAndMetadata;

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

	/**
	 * Builds the connector from props unless one was set, opens one stream for the topic and hands
	 * each message to the reader.
	 */
	@Override
	public void run() {
		// A connector set beforehand is kept. Otherwise one is built from props on this thread.
		if (consumer == null) {
			consumer = kafka.consumer.Consumer.createJavaConsumerConnector(constructConsumerConfig(props));
		}
		Map<String, Integer> topicCountMap = new HashMap<String, Integer>();
		// One stream for the topic, so get(0) is the only stream and messages are handled one at a
		// time on this thread.
		topicCountMap.put(topic, 1);
		KafkaStream<byte[], byte[]> stream = consumer.createMessageStreams(topicCountMap).get(topic).get(0);
		// The stream blocks while waiting for messages. reader must be non-null, and the
		// two-argument constructor leaves it null.
		for (MessageAndMetadata<byte[], byte[]> mm : stream) {
			reader.read(mm);
		}
	}
}
