package com.evvilio.util.couchbase;

import com.couchbase.client.java.document.JsonDocument;
import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;
import com.couchbase.client.java.error.DocumentAlreadyExistsException;
import com.couchbase.client.java.query.QueryResult;
import com.couchbase.mock.CouchbaseMock;
import com.evvilio.util.common.LangUtil;
import com.evvilio.util.common.Tuple2;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.N1qlStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Against CouchbaseMock (key-value) and stubs/N1qlStandIn (N1QL); close runs last, it ends the shared cluster. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouchbaseTest {

	/**
	 * The bucket name, which N1QL rows also use as the key that wraps each document.
	 */
	private static final String B = "default";
	private static CouchbaseMock mock;
	private static N1qlStandIn n1ql;
	private static Couchbase cb;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 leaves the mock to pick its ports, which are read back below; it runs one node
		// with 1024 vBuckets.
		mock = new CouchbaseMock("127.0.0.1", 0, 1, 1024);
		mock.start();
		mock.waitForStartup();
		// These properties point the client's bootstrap at the mock's HTTP and carrier ports.
		System.setProperty("com.couchbase.bootstrapHttpDirectPort", "" + mock.getHttpPort());
		System.setProperty("com.couchbase.bootstrapCarrierDirectPort", "" + mock.getCarrierPort(B));
		n1ql = N1qlStandIn.start(mock);
		cb = Couchbase.getInstance("127.0.0.1");
	}

	@AfterClass
	public static void stop() {
		n1ql.stop();
		mock.stop();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void getAndUpsert() {
		// A missing document gives null rather than an exception.
		assertNull(cb.get(B, "u1"));
		cb.upsert(B, "u1", map("name", "a", "tags", JsonArray.from("x", "y")));
		cb.upsert(B, "u1", map("name", "b", "n", 2));
		// upsert replaces the whole document, so tags from the first write are gone.
		assertEquals(JsonObject.create().put("name", "b").put("n", 2), cb.get(B, "u1").content());
		// A null bucket name falls back to the default bucket, since the document is read back
		// from B.
		cb.upsert(null, "u2", map("tags", JsonArray.from("x", "y")));
		assertEquals("y", cb.get(B, "u2").content().getArray("tags").getString(1));
	}

	@Test
	public void insertCreateAndBatch() {
		cb.insert(B, Couchbase.create("i1", 0, JsonObject.create().put("v", 1)));
		cb.insert(B, Couchbase.create("i1", 0, JsonObject.create().put("v", 2)));
		// The second single insert of i1 leaves v at 2, so an existing id does not make insert
		// fail.
		assertEquals(2, (int) cb.get(B, "i1").content().getInt("v"));
		cb.insertBatch(B, new JsonDocument[] {Couchbase.create("i2", 0, JsonObject.create().put("v", 2)),
				Couchbase.create("i3", 0, JsonObject.create().put("v", 3))});
		assertEquals(3, (int) cb.get(B, "i3").content().getInt("v"));
		try {
			cb.insertBatch(B, new JsonDocument[] {Couchbase.create("i4", 0, JsonObject.create()), Couchbase.create("i1", 0, JsonObject.create())});
			fail();
		} catch (DocumentAlreadyExistsException e) {
			// insertBatch throws on the existing i1, but i4, earlier in the batch, is already
			// stored and not undone.
			assertNotNull(cb.get(B, "i4"));
		}
	}

	@Test
	public void update() {
		cb.upsert(B, "up1", map("a", 1, "b", 1));
		// update merges the given fields into the stored document: a stays, b changes and c is
		// added.
		cb.update(B, "up1", map("b", 2, "c", "x"));
		assertEquals(JsonObject.create().put("a", 1).put("b", 2).put("c", "x"), cb.get(B, "up1").content());
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			cb.update(B, "up-missing", map("b", 2));
		} finally {
			System.setErr(err);
		}
		// A missing document is reported on stderr, and update does not create it.
		assertTrue(out.toString().contains("Document not found!"));
		assertNull(cb.get(B, "up-missing"));
	}

	@Test
	public void queryExecuteAndIsAvailable() {
		cb.upsert(B, "q1", map("v", 1));
		// isAvailableQueryResult gives true and the rows when any come back; each row wraps the
		// document under the bucket name, and the missing q0 adds nothing.
		Tuple2<Boolean, List<JsonObject>> t = Couchbase.isAvailableQueryResult(cb.query(B, "select * from default use keys ['q1','q0']", 10));
		assertTrue(t._1);
		assertEquals(Collections.singletonList(JsonObject.create().put(B, JsonObject.create().put("v", 1))), t._2);
		cb.execute(B, "delete from default use keys ['q1']");
		assertNull(cb.get(B, "q1"));
		QueryResult none = cb.query(B, "select * from default use keys ['q1']");
		assertTrue(none.finalSuccess());
		// A successful query with no rows still gives false.
		assertFalse(Couchbase.isAvailableQueryResult(none)._1);
		QueryResult bad = cb.query(B, "select count(*) from default");
		assertFalse(bad.finalSuccess());
		assertFalse(Couchbase.isAvailableQueryResult(bad)._1);
		assertFalse(Couchbase.isAvailableQueryResult(null)._1);
	}

	@Test
	public void queryByIdsAndDeleteEscapeIds() {
		// A quote, a backslash and both together check that queryByIds and delete escape ids
		// inside the N1QL text.
		String[] ids = {"O'Brien", "a\\b", "it\\'s"};
		for (String id : ids) {
			cb.upsert(B, id, map("id", id));
		}
		Tuple2<Boolean, List<JsonObject>> t = Couchbase.isAvailableQueryResult(cb.queryByIds(B, LangUtil.createSet(ids[0], ids[1], ids[2], "none")));
		assertEquals(3, t._2.size());
		for (JsonObject row : t._2) {
			assertTrue(LangUtil.createSet(ids).contains(row.getObject(B).getString("id")));
		}
		assertTrue(cb.delete(B, LangUtil.createSet(ids[0], ids[1])).finalSuccess());
		assertNull(cb.get(B, ids[0]));
		assertNull(cb.get(B, ids[1]));
		assertNotNull(cb.get(B, ids[2]));
		// An empty id set gives null, and delete with null does the same, without running a query.
		assertNull(cb.queryByIds(B, Collections.<String>emptySet()));
		assertNull(cb.delete(B, null));
	}

	@Test
	public void getInstancePerThread() throws Exception {
		assertSame(cb, Couchbase.getInstance("127.0.0.1"));
		Couchbase[] other = new Couchbase[1];
		// Another thread gets its own instance, yet it reads the same cluster data, such as u1
		// written earlier.
		Thread th = new Thread(() -> other[0] = Couchbase.getInstance("127.0.0.1"));
		th.start();
		th.join();
		assertNotSame(cb, other[0]);
		assertNotNull(other[0].get(B, "u1"));
	}

	@Test
	public void initAndPooledProxy() throws Exception {
		try {
			// getInstance() without arguments needs init first; name order runs this test before
			// any other that calls init.
			Couchbase.getInstance();
			fail();
		} catch (RuntimeException e) {
			assertEquals("请先调用init方法", e.getMessage());
		}
		Couchbase.init("127.0.0.1");
		CouchbaseObjectPool pool = CouchbaseObjectPool.getInstance("127.0.0.1");
		Couchbase proxy = Couchbase.getInstance();
		// The pooled instance is a generated subclass that borrows an object from the pool for
		// each call.
		assertNotSame(Couchbase.class, proxy.getClass());
		// Getting the proxy already holds one object as used.
		assertEquals(1, pool.getUsed().size());
		proxy.upsert(B, "p1", map("v", 1));
		// After one call the object goes back to unused, and the next getInstance reuses it, so
		// there is still one idle object.
		assertEquals(0, pool.getUsed().size());
		assertEquals(1, pool.getUnused().size());
		assertEquals(1, (int) Couchbase.getInstance().get(B, "p1").content().getInt("v"));
		assertEquals(1, pool.getUnused().size());
	}

	@Test
	public void pooledProxyBorrowsPerCallAndHandsBackOnError() throws Exception {
		Couchbase.init("127.0.0.1");
		CouchbaseObjectPool pool = CouchbaseObjectPool.getInstance("127.0.0.1");
		// The pool keeps objects from the previous test, so later counts are taken relative to
		// this one.
		int idle = pool.getUnused().size();
		Couchbase a = Couchbase.getInstance();
		a.upsert(B, "p2", map("v", 2));
		Couchbase b = Couchbase.getInstance();
		// a's object went back and b holds it now, so a's second call must not use or return it
		assertEquals(2, (int) a.get(B, "p2").content().getInt("v"));
		// Only b holds an object, since a's call borrowed its own and returned it.
		assertEquals(1, pool.getUsed().size());
		b.get(B, "p2");
		// With b holding the one idle object, a's second call needed a new one, so at least two
		// are idle now.
		assertEquals(Math.max(idle, 2), pool.getUnused().size());
		// No object appears twice in the unused list.
		assertEquals(pool.getUnused().size(), new HashSet<>(pool.getUnused()).size());
		try {
			a.insertBatch(B, new JsonDocument[] {Couchbase.create("p2", 0, JsonObject.create())});
			fail();
		} catch (DocumentAlreadyExistsException e) {
			// A call that throws still hands its object back.
			assertEquals(0, pool.getUsed().size());
		}
	}

	@Test
	public void zzCloseDisconnectsSharedCluster() {
		cb.close();
		try {
			// Closing ends the cluster that every instance shares, so any later call throws.
			cb.get(B, "u1");
			fail();
		} catch (RuntimeException e) {
			// the cluster and its buckets are closed
		}
	}
}
