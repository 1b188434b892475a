/*
 * Exercises the Kafka Producer in three ways: every send overload against one topic, closing a
 * producer built from properties, and the pooled instance set up by init. Sent messages are read
 * back from the topic as "key=value" strings and compared.
 */
package com.evvilio.util.kafka.produce;

import static com.evvilio.util.kafka.KafkaTestServers.brokers;
import static com.evvilio.util.kafka.KafkaTestServers.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.evvilio.util.common.Tuple2;
import com.evvilio.util.kafka.KafkaTestServers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kafka.producer.ProducerClosedException;

import org.junit.Test;

public class ProducerTest {

	@Test
	public void sendsEveryForm() throws Exception {
		KafkaTestServers.start();
		KafkaTestServers.createTopic("produce");
		Producer p = Producer.getInstance(brokers);
		p.send("produce", "bytes".getBytes());
		p.send("produce", "text");
		p.send("produce", "key", "keyed");
		p.send("produce", (String) null);
		// A list is sent one element per message with no key, giving "null=l1" and "null=2". The
		// tuple list below is sent as keyed messages.
		p.send("produce", Arrays.asList("l1", 2));
		p.send("produce", Arrays.asList(new Tuple2<>("k1", "t1"), new Tuple2<>("k2", "t2")), true);
		Properties props = KafkaTestServers.props("metadata.broker.list", brokers);
		Producer own = new Producer(props);
		own.send("produce", "k3", "own");
		own.close();
		try {
			// A closed producer must throw ProducerClosedException; fail() catches a send that
			// silently succeeds.
			own.send("produce", "closed");
			fail();
		} catch (ProducerClosedException expected) {
		}
		// Nine messages in total: the bytes, text, keyed and null sends give 4, each list gives 2,
		// and the own producer adds 1. Sorting makes the check independent of arrival order.
		List<String> got = read("produce", 9);
		Collections.sort(got);
		assertEquals("[k1=t1, k2=t2, k3=own, key=keyed, null=2, null=bytes, null=l1, null=null, null=text]",
				got.toString());
	}

	@Test
	public void pooledInstanceReturnsToThePoolAfterEachCall() throws Exception {
		KafkaTestServers.start();
		KafkaTestServers.createTopic("pooled");
		Producer.init(brokers);
		ProducerObjectPool pool = ProducerObjectPool.getInstance(brokers);
		Producer a = Producer.getInstance();
		// After init, getInstance() returns a subclass rather than a plain Producer.
		assertNotEquals(Producer.class, a.getClass());
		a.send("pooled", "one");
		// The producer is borrowed when getInstance returns and given back after each send. That
		// is why b's getInstance shows 1 used and 0 unused, and the count returns to 0 and 1 after
		// the call.
		assertEquals("0 1", pool.getUsed().size() + " " + pool.getUnused().size());
		Producer b = Producer.getInstance();
		assertEquals("1 0", pool.getUsed().size() + " " + pool.getUnused().size());
		b.send("pooled", "two");
		assertEquals("0 1", pool.getUsed().size() + " " + pool.getUnused().size());
		assertEquals("[null=one, null=two]", read("pooled", 2).toString());
	}
}
