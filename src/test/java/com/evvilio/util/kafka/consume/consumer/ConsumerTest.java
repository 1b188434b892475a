/*
 * Starts the test Kafka servers, produces one "hello" to a topic, and checks that seven consumers
 * built in different ways each deliver it through their own process callback. Every callback
 * writes a tagged string into the shared queue. The test takes one entry per consumer and compares
 * them as a sorted set, so arrival order does not matter.
 */
package com.evvilio.util.kafka.consume.consumer;

import static com.evvilio.util.kafka.KafkaTestServers.consumerProps;
import static org.junit.Assert.assertEquals;

import com.evvilio.util.kafka.KafkaTestServers;
import com.evvilio.util.kafka.consume.reader.BytesReader;
import com.evvilio.util.kafka.consume.reader.StringReader;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConsumerTest {
	private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

	/**
	 * Each callback tags its message with the consumer name and "text" or "bytes", so the expected
	 * string shows which callback the data type chose. STRING, JSON and a null type (the
	 * constructor without a type) all reach the String callback, while BYTES reaches the byte one.
	 * For example, "json" yields "json text hello".
	 */
	private CommonConsumer common(final String name, Integer dataType) {
		Properties props = consumerProps("c-" + name);
		return dataType == null ? new CommonConsumer("consume", props) {
			public void process(String s) { got.add(name + " text " + s); }
			public void process(byte[] b) { got.add(name + " bytes " + new String(b)); }
		} : new CommonConsumer(dataType, "consume", props) {
			public void process(String s) { got.add(name + " text " + s); }
			public void process(byte[] b) { got.add(name + " bytes " + new String(b)); }
		};
	}

	@Test
	public void eachConsumerReceivesWhatWasProduced() throws Exception {
		KafkaTestServers.start();
		KafkaTestServers.createTopic("consume");
		KafkaTestServers.produce("consume", "hello");
		List<Consumer> consumers = Arrays.asList(common("string", CommonConsumer.STRING),
				common("json", CommonConsumer.JSON), common("bytes", CommonConsumer.BYTES), common("two", null),
				new BytesConsumer("consume", consumerProps("c-bc")) {
					public void process(byte[] b) { got.add("bc " + new String(b)); }
				}, new ConcreteConsumer("consume", new StringReader() {
					public void process(String s) { got.add("sr " + s); }
				}, consumerProps("c-sr")), new ConcreteConsumer("consume", new BytesReader() {
					public void process(byte[] b) { got.add("br " + new String(b)); }
				}, consumerProps("c-br")));
		for (Consumer c : consumers) {
			c.start();
		}
		Set<String> seen = new TreeSet<>();
		// Polls once per consumer, waiting up to 60 seconds each time. A timeout returns null,
		// which String.valueOf stores as "null", so a missing delivery fails the assert instead of
		// throwing.
		for (int i = 0; i < consumers.size(); i++) {
			seen.add(String.valueOf(got.poll(60, TimeUnit.SECONDS)));
		}
		// The TreeSet sorts the entries, so "bc hello" comes before "br hello", which comes before
		// "bytes bytes hello".
		assertEquals("[bc hello, br hello, bytes bytes hello, json text hello, sr hello, string text hello, "
				+ "two text hello]", seen.toString());
	}
}
