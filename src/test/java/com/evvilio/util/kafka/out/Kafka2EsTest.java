/*
 * Checks that Kafka2Es bridges of STRING and BYTES type each pass a produced message to the
 * matching handle method. It then stores a document through the bridge's Jest client and checks
 * that the index exists. The handlers feed a shared queue with strings tagged by name and type.
 */
package com.evvilio.util.kafka.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvilio.util.es.EsServer;
import com.evvilio.util.kafka.KafkaTestServers;
import com.evvilio.util.kafka.consume.consumer.CommonConsumer;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class Kafka2EsTest {
	private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

	private Kafka2Es bridge(int dataType, final String name) {
		return new Kafka2Es(dataType, KafkaTestServers.zk, "k2es", "k2es-" + name, "127.0.0.1", 9200, 10) {
			public void handle(String s) { got.add(name + " text " + s); }
			public void handle(byte[] b) { got.add(name + " bytes " + new String(b)); }
		};
	}

	@Test
	public void handleReceivesProducedMessages() throws Exception {
		KafkaTestServers.start();
		KafkaTestServers.createTopic("k2es");
		Kafka2Es k2es = bridge(CommonConsumer.STRING, "string");
		// The return value is discarded, yet this bridge must still report a message, so
		// constructing a bridge is enough for it to consume.
		bridge(CommonConsumer.BYTES, "bytes");
		// The bridge starts at the newest offset, so keep producing until both have joined.
		Set<String> seen = new TreeSet<>();
		// Stops once both tags are seen or after 60 seconds. Each round produces one "m" and
		// drains the queue with 300 ms waits. Repeated deliveries of "m" collapse in the TreeSet,
		// so extra rounds cannot break the assert.
		for (long end = System.currentTimeMillis() + 60000; seen.size() < 2 && System.currentTimeMillis() < end;) {
			KafkaTestServers.produce("k2es", "m");
			for (String s; (s = got.poll(300, TimeUnit.MILLISECONDS)) != null;) {
				seen.add(s);
			}
		}
		assertEquals("[bytes bytes m, string text m]", seen.toString());
		// Elasticsearch starts only after the Kafka check. Putting id "1" into index "k2es" is
		// what makes existsIndex true.
		EsServer.start();
		k2es.getJest().put("k2es", "d", "1", java.util.Collections.singletonMap("seen", seen.toString()));
		assertTrue(k2es.getJest().existsIndex("k2es"));
	}
}
