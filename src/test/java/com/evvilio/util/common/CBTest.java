/*
 * Tests CB's property loading into typed sections, plain keys and typed getters, and what destroy
 * and init with a Properties object do. CB is static and shared, so the @After hook puts the
 * shared state back after each test.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class CBTest {

	@After
	public void restore() {
		// destroy drops the sections from objectPropertiesMap as well as the settings, so they are
		// registered again before re-reading the shared test config.
		CB.destroy();
		CB.objectPropertiesMap.put("mysql", CB.mysql);
		CB.objectPropertiesMap.put("zookeeper", CB.zookeeper);
		CB.objectPropertiesMap.put("kafka", CB.kafka);
		CB.objectPropertiesMap.put("redis", CB.redis);
		CB.objectPropertiesMap.put("es", CB.es);
		CB.init("src/test/resources/config.properties");
	}

	@Test
	public void loadsSectionsFieldsAndFiles() throws Exception {
		File body = File.createTempFile("cbt", ".txt");
		Files.write(body.toPath(), "from file".getBytes());
		File conf = File.createTempFile("cbt", ".properties");
		// The values carry spaces, as in " 2182 " and " true ", to show they are trimmed. Dotted
		// keys map to underscore fields (znode.parent to znode_parent), and a "read_file:" value
		// is replaced by the named file's contents.
		FileUtil.write(conf.getPath(), "zookeeper.port= 2182 \nzookeeper.znode.parent=/hb\nkafka.metadata.broker.list=k:9092\n"
				+ "test= true \nn=42\nd=2.5\nabs=read_file:" + body.getPath() + "\nrel=read_file:config.properties\n");
		CB.init(conf.getPath());
		assertEquals(2182, CB.zookeeper.port);
		assertEquals("/hb", CB.zookeeper.znode_parent);
		assertEquals("k:9092", CB.kafka.metadata_broker_list);
		assertTrue(CB.test);
		assertEquals(42, CB.i("n"));
		assertEquals(2.5, CB.d("d"), 0);
		assertEquals("from file", CB.s("abs").trim());
		// A relative read_file path is also found; the config.properties it names holds
		// es_port=9200.
		assertTrue(CB.s("rel").contains("es_port=9200"));
		assertEquals("x", CB.s("missing", "x"));
		assertFalse(CB.b("missing"));
		CB.set("k", 7);
		assertEquals(7, CB.getInt("k"));
		// Undoes the flag read from "test= true" so other tests see the default.
		CB.test = false;
	}

	@Test
	public void destroyDropsSettingsAndSections() {
		Properties p = new Properties();
		p.put("es.port", "9300");
		p.put("es.nodes", "n1");
		CB.init(p);
		assertEquals(9300, CB.es.port);
		assertTrue(CB.destroy());
		// After destroy there are no settings, so getters with defaults return the default.
		assertNull(CB.p());
		assertEquals("d", CB.s("es.port", "d"));
		assertTrue(CB.b("es.port", true));
		// Puts the section field back, since destroy does not reset it.
		CB.es.port = 9200;
	}

	@Test
	public void dottedKeyFillsCamelCaseField() {
		Properties p = new Properties();
		// Dots after the section name are joined in camel case, so "max.idle" fills maxIdle.
		p.put("redis.max.idle", "7");
		CB.init(p);
		assertEquals(7, CB.redis.maxIdle);
	}
}
