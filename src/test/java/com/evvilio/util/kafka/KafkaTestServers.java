/*
 * Besides start(), offers the helpers the Kafka tests use: creating topics, producing string
 * messages, reading a topic back and building property sets. start() fills in the zk and brokers
 * address strings that every other method here needs, so it must run first. The kafka field also
 * serves as the started flag.
 */
package com.evvilio.util.kafka;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kafka.server.KafkaServerStartable;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Utils;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * One ZooKeeper and one Kafka 1.1.1 broker on 127.0.0.1 for all Kafka tests of the JVM, started
 * on the first start() and stopped when the JVM ends. Data lives under target/kafka-test.
 */
public class KafkaTestServers {
	public static String zk, brokers;
	private static KafkaServerStartable kafka;

	public static synchronized void start() throws Exception {
		if (kafka != null) {
			return;
		}
		File dir = new File("target/kafka-test").getAbsoluteFile();
		// Deleting the data directory gives each JVM a fresh ZooKeeper tree and empty broker logs.
		Utils.delete(dir);
		final NIOServerCnxnFactory zkf = new NIOServerCnxnFactory();
		zkf.configure(new InetSocketAddress("127.0.0.1", 0), 100);
		zkf.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 2000));
		zk = "127.0.0.1:" + zkf.getLocalPort();
		int port;
		// Binding port 0 finds a free port, and closing the socket leaves it for the broker to
		// bind.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		brokers = "127.0.0.1:" + port;
		// Single-broker settings: the offsets topic has replication 1 so group commits can work,
		// consumers join with no initial rebalance delay, and controlled shutdown is off because
		// there is no other broker to hand leadership to.
		kafka = KafkaServerStartable.fromProps(props("broker.id", "0", "zookeeper.connect", zk,
				"listeners", "PLAINTEXT://" + brokers, "log.dirs", new File(dir, "logs").getPath(),
				"offsets.topic.replication.factor", "1", "group.initial.rebalance.delay.ms", "0",
				"controlled.shutdown.enable", "false"));
		kafka.startup();
		// Stops the broker and waits for it before stopping the ZooKeeper it depends on.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			kafka.shutdown();
			kafka.awaitShutdown();
			zkf.shutdown();
		}));
	}

	/** Creates the topics with one partition each and waits until each has a leader. */
	public static void createTopic(String... topics) throws Exception {
		try (AdminClient admin = AdminClient.create(props("bootstrap.servers", brokers))) {
			for (String t : topics) {
				// Waits for each topic's creation, then polls until partition 0 reports a leader,
				// because a topic can exist before its leader is elected.
				admin.createTopics(Collections.singleton(new NewTopic(t, 1, (short) 1))).all().get();
				while (leader(admin, t) == null) {
					Thread.sleep(100);
				}
			}
		}
	}

	private static Object leader(AdminClient admin, String t) {
		try {
			return admin.describeTopics(Collections.singleton(t)).all().get().get(t).partitions().get(0).leader();
		} catch (Exception e) {
			return null;
		}
	}

	public static void produce(String topic, String... values) throws Exception {
		try (KafkaProducer<String, String> p = new KafkaProducer<>(props("bootstrap.servers", brokers),
				new StringSerializer(), new StringSerializer())) {
			for (String v : values) {
				// Each send is awaited, so the records are written in order and all are on the
				// broker before produce returns; the records have no key.
				p.send(new ProducerRecord<String, String>(topic, v)).get();
			}
		}
	}

	/** The first n records of the topic as "key=value", waiting up to 20 s for them. */
	public static List<String> read(String topic, int n) {
		List<String> got = new ArrayList<>();
		// Auto commit is off and partition 0 is assigned directly, so reading leaves no group
		// offsets, and only partition 0 is read.
		try (KafkaConsumer<String, String> c = new KafkaConsumer<>(props("bootstrap.servers", brokers,
				"enable.auto.commit", "false"), new StringDeserializer(), new StringDeserializer())) {
			List<TopicPartition> tp = Collections.singletonList(new TopicPartition(topic, 0));
			c.assign(tp);
			c.seekToBeginning(tp);
			long end = System.currentTimeMillis() + 20000;
			// Returns fewer than n records if the 20 s pass first; a record without a key shows as
			// "null=value".
			while (got.size() < n && System.currentTimeMillis() < end) {
				for (ConsumerRecord<String, String> r : c.poll(200)) {
					got.add(r.key() + "=" + r.value());
				}
			}
		}
		return got;
	}

	/** Old high-level consumer settings: from the start of the topic, giving up after 10 s idle. */
	public static Properties consumerProps(String group) {
		return props("zookeeper.connect", zk, "group.id", group, "auto.offset.reset", "smallest",
				"consumer.timeout.ms", "10000", "auto.commit.interval.ms", "200");
	}

	/**
	 * Builds Properties from alternating key and value strings; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Properties props(String... kv) {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		return p;
	}
}
