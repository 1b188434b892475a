/*
 * Integration tests of the Jest Elasticsearch client against the node from EsServer. They cover
 * single and bulk writes, gets by _id and by the id field, term and JSON queries, counts, distinct
 * values, deletes, scripted updates, the pooled proxy and the query-file reader. Each test writes
 * to its own jt_ indexes, so its counts depend only on documents it wrote itself.
 */
package com.evvilio.util.es;

import static org.junit.Assert.*;

import com.evvilio.util.common.CB;
import com.evvilio.util.common.JsonUtil;
import com.evvilio.util.common.proxy.ProxyInterceptorTest;
import com.google.gson.JsonObject;

import io.searchbox.core.Doc;
import io.searchbox.indices.Refresh;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class JestTest {
	/**
	 * Set once in startEs, before any test of the class runs, and shared by all of them.
	 */
	static Jest jest;

	@BeforeClass
	public static void startEs() throws Exception {
		EsServer.start();
		jest = Jest.getInstance(EsServer.HOST, EsServer.PORT);
	}

	/**
	 * Builds a map from alternating key and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException at kv[i + 1], and a repeated key keeps the later value.
	 */
	static Map<String, Object> doc(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Refreshes all indexes so that writes since the last refresh become visible to searches,
	 * counts and id-field lookups.
	 */
	static void refresh() throws Exception {
		jest.client.execute(new Refresh.Builder().build());
	}

	@Test
	public void pooledProxyFromConfigReturnsJestAfterEachCall() throws Exception {
		// Loads the configuration that ProxyInterceptorTest.getJest builds its client from; the
		// assert below requires that client's class to differ from Jest.
		CB.init("src/test/resources/config.properties");
		Jest p = ProxyInterceptorTest.getJest();
		assertNotSame(Jest.class, p.getClass());
		JestObjectPool pool = JestObjectPool.getInstance(null, 0);
		// The asserts expect the proxy to hold one pooled object before the put and to return it
		// once the call ends, so the used count drops by one.
		int used = pool.getUsed().size();
		assertEquals(201, p.put("jt_pool", "d", "1", doc("id", "jtpool")).getResponseCode());
		assertEquals(used - 1, pool.getUsed().size());
		assertTrue(p.existsIndex("jt_pool"));
		assertEquals("jtpool", p.get("jt_pool", "d", "1").getSource().get("id").getAsString());
	}

	@Test
	public void putGetMgetQueryUpdate() throws Exception {
		jest.put("jt_a", "d", "1", doc("id", "jt1", "name", "alpha beta", "n", 1));
		jest.put("jt_a", "d", "2", JsonUtil.jsonObject("{\"id\":\"jt2\",\"name\":\"gamma\",\"n\":5}"));
		// With external versioning the given number 7 becomes the document version, which the get
		// below reads back.
		Map<String, Object> params = doc("version", 7, "version_type", "external");
		jest.put("jt_a", "d", "3", doc("id", "jt3", "name", "beta delta", "n", 3), params);
		assertTrue(jest.existsIndex("jt_a"));
		assertFalse(jest.existsIndex("jt_none"));

		Hit h = jest.get("jt_a", "d", "3");
		assertEquals(7, h.get_version());
		assertEquals("beta delta", h.getSource().get("name").getAsString());
		// A missing id gives a Hit with isFound false, while mget drops misses: two ids return one
		// hit, and three ids return two.
		assertFalse(jest.get("jt_a", "d", "9").isFound());

		List<Hit> m = jest.mget(Arrays.asList(new Doc("jt_a", "d", "1"), new Doc("jt_a", "d", "9")));
		assertEquals("1", m.get(0).getId());
		assertEquals(1, m.size());
		assertEquals(2, jest.mget("jt_a", "d", "2", "3", "9").size());

		refresh();
		// These lookups search on the id field value rather than _id, so they rely on the refresh
		// above; an unknown value gives null.
		assertEquals("2", jest.get("d", "jt2").getId());
		assertEquals("1", jest.get("jt1").getId());
		assertNull(jest.get("d", "jtnone"));
		assertEquals(2, jest.mget(new String[] { "jt1", "jt3" }).length);
		Hit[] t = jest.query(new String[] { "jt_a" }, new String[] { "d" }, "id", new String[] { "jt2", "jt3" });
		assertEquals(2, t.length);

		String q = "{\"query\":{\"match\":{\"name\":\"beta\"}},\"highlight\":{\"fields\":{\"name\":{}}},"
				+ "\"aggs\":{\"max_n\":{\"max\":{\"field\":\"n\"}}}}";
		// An index list that includes the missing jt_none still returns both "beta" matches, n=1
		// and n=3, so the max aggregation over them is 3.
		SearchResult r = jest.query("jt_a,jt_none", "d", q);
		assertEquals(2, r.getTotal());
		assertEquals(2, r.getCount());
		assertTrue(r.getMaxScore() > 0);
		assertEquals(3, r.aggregations.getAsJsonObject("max_n").get("value").getAsInt());
		assertEquals(Arrays.asList("beta"), r.getHits()[0].getHighlightWords());
		assertEquals("jt_a", r.getHits()[0].toMap().get("_index"));
		assertTrue(r.hitList().get(0).containsKey("name"));
		// An empty index array searches every index with type d, which here still gives two hits.
		assertEquals(2, jest.query(new String[0], new String[] { "d" }, q).getTotal());

		// The inline script relies on the node being started with script.inline=true; it changes n
		// from 1 to 11.
		assertTrue(jest.update("jt_a", "d", "1", "{\"script\":{\"inline\":\"ctx._source.n += 10\"}}").isSucceeded());
		assertEquals(11, jest.get("jt_a", "d", "1").getSource().get("n").getAsInt());
	}

	@Test
	public void idWithQuoteIsEscapedInQuery() throws Exception {
		// The id value contains a double quote, which must be escaped inside the JSON of the
		// id-field lookup; the lookup is checked on both Jest and Jest1.
		jest.put("jt_q", "d", "1", doc("id", "q\"1"), Collections.<String, Object>singletonMap("refresh", true));
		assertEquals("1", jest.get("d", "q\"1").getId());
		assertEquals("1", Jest1.getInstance(EsServer.HOST, EsServer.PORT).get("d", "q\"1").getId());
	}

	@Test
	public void bulkCountDistinctDelete() throws Exception {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// i % 2 gives b0..b3 the tags t0, t1, t0, t1; b4, with tag t2, is added as a
			// JsonObject so that both input kinds are covered.
			list.add(doc("_index", "jt_b", "_type", "d", "_id", "b" + i, "tag", "t" + i % 2));
		}
		list.add(JsonUtil.jsonObject("{\"_index\":\"jt_b\",\"_type\":\"d\",\"_id\":\"b4\",\"tag\":\"t2\"}"));
		assertTrue(jest.bulk(list).isSucceeded());
		list.clear();
		list.add(doc("_id", "c0", "tag", "t3"));
		list.add(JsonUtil.jsonObject("{\"_id\":\"c1\",\"tag\":\"t3\"}"));
		// These documents carry no index or type, so the call supplies jt_b and d, plus an
		// external version 4 that c1 reads back.
		assertTrue(jest.bulk(list, "jt_b", "d", doc("version", 4, "version_type", "external")).isSucceeded());
		assertEquals(4, jest.get("jt_b", "d", "c1").get_version());
		list.clear();
		list.add(doc("_index", "jt_b", "_type", "e", "tag", "t4"));
		list.add(JsonUtil.jsonObject("{\"_index\":\"jt_c\",\"_type\":\"d\",\"tag\":\"t4\"}"));
		// The server generates the ids: one document goes to type e of jt_b and one goes to jt_c.
		jest.bulkWithoutId(list);
		refresh();
		// jt_b has b0..b4, c0 and c1 in type d (7 documents) plus one in type e, so the count is 8
		// with no type and 7 for type d.
		assertEquals(8, jest.count("jt_b", null).getCount().intValue());
		assertEquals(7, jest.count("jt_b", "d").getCount().intValue());
		assertEquals(1, jest.count("jt_c", "d").getCount().intValue());
		assertEquals(new TreeSet<>(Arrays.asList("t0", "t1", "t2", "t3", "t4")), new TreeSet<>(jest.distinct("jt_b", null, "tag")));

		// Deletes b0, then b1 and b3 (tag t1), b4 (tag t2), b2, and c0 with c1, leaving only the
		// type e document, hence the count of 1.
		assertTrue(jest.delete("jt_b", "d", "b0").isSucceeded());
		Hit[] t1 = jest.query(new String[] { "jt_b" }, null, "tag", new String[] { "t1" });
		assertTrue(jest.delete(t1).isSucceeded());
		List<Hit> t2 = Arrays.asList(jest.query(new String[] { "jt_b" }, null, "tag", new String[] { "t2" }));
		assertTrue(jest.delete(t2).isSucceeded());
		jest.delete(Arrays.asList(jest.get("jt_b", "d", "b2")), 1);
		jest.delete("jt_b", "d", Arrays.asList("c0", "c1"), 1);
		refresh();
		assertEquals(1, jest.count("jt_b", null).getCount().intValue());
		// A match-all query finds the server-generated id of the only jt_c document.
		jest.delete("jt_c", "d", Arrays.asList(jest.query("jt_c", "d", "{}").getHits()[0].getId()));
		refresh();
		assertEquals(0, jest.count("jt_c", "d").getCount().intValue());
	}

	@Test
	public void readQueryFile() throws Exception {
		File f = File.createTempFile("queries", ".txt");
		f.deleteOnExit();
		// The expected map shows that the // line is skipped, that a name= line starts an entry,
		// and that blank lines are dropped while every other line is kept with a trailing newline.
		Files.write(f.toPath(), Arrays.asList("// all", "q1=", "{\"size\":1}", "", "q2=", "a", "b"));
		Map<String, String> m = Jest.read(f.getPath());
		assertEquals("{\"size\":1}\n", m.get("q1"));
		assertEquals("a\nb\n", m.get("q2"));
		assertEquals(2, m.size());
	}
}
