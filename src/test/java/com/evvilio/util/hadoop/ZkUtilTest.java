/*
 * Tests ZkUtil against the Kafka test ZooKeeper. It reads the group ids, topics, partitions,
 * broker address and committed offsets that a broker and an old-style consumer leave there, and
 * writes an offset back.
 */
package com.evvilio.util.hadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvilio.util.kafka.KafkaTestServers;
import com.evvilio.util.kafka.consume.consumer.CommonConsumer;

import java.util.Arrays;

import org.junit.Test;

public class ZkUtilTest {

	@Test
	public void readsKafkaLayout() throws Exception {
		KafkaTestServers.start();
		KafkaTestServers.createTopic("zk-topic");
		KafkaTestServers.produce("zk-topic", "a", "b");
		// An old high-level consumer that commits every 200 ms reads both messages; its commits go
		// to ZooKeeper, which the loop below polls for up to 60 s until the offset reaches 2.
		new CommonConsumer("zk-topic", KafkaTestServers.consumerProps("zk-group")) {
			public void process(String s) {}
		}.start();
		ZkUtil zk = new ZkUtil(KafkaTestServers.zk);
		for (long end = System.currentTimeMillis() + 60000; zk.getLastCommit("zk-group", "zk-topic", "0") != 2
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(500);
		}
		assertEquals(2, zk.getLastCommit("zk-group", "zk-topic", "0"));
		assertTrue(zk.getGroupIds().contains("zk-group"));
		assertTrue(zk.getTopics().contains("zk-topic"));
		assertEquals(Arrays.asList("0-0"), zk.getPartitions("zk-topic"));
		assertEquals(KafkaTestServers.brokers, zk.getBroker("0"));
		// An unknown broker id gives null.
		assertNull(zk.getBroker("7"));
	}

	@Test
	public void setsAndGetsOffsets() throws Exception {
		KafkaTestServers.start();
		ZkUtil zk = new ZkUtil(KafkaTestServers.zk);
		// An offset never committed reads as -1, and a second set overwrites the first.
		assertEquals(-1, zk.getLastCommit("set-group", "t", "0"));
		zk.setLastCommit("set-group", "t", "0", 42);
		assertEquals(42, zk.getLastCommit("set-group", "t", "0"));
		zk.setLastCommit("set-group", "t", "0", 43);
		assertEquals(43, zk.getLastCommit("set-group", "t", "0"));
	}
}
