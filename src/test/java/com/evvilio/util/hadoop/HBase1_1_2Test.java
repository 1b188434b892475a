/*
 * Exercises HBase1_1_2 against the mini cluster: creating and deleting tables, and writing cells,
 * Put lists, maps and HBaseRow lists. It also covers reading rows and cells, scans with several
 * kinds of filter, the pooled proxy, and how instances on different threads share the static
 * connection. Each test uses its own table name so their rows do not mix.
 */
package com.evvilio.util.hadoop;

import static com.evvilio.util.hadoop.HBaseTest.all;
import static com.evvilio.util.hadoop.HBaseTest.keys;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.FutureTask;

import com.evvilio.util.common.pool.ObjectPool;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.*;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class HBase1_1_2Test {
	@Test
	public void tableRowsScansAndFilters() throws Exception {
		String port = MiniClusters.zkPort();
		HBase1_1_2 h = HBase1_1_2.getInstance(port, "127.0.0.1", "/hbase");
		// The same port and host in the same thread give back the same instance, even when the
		// path argument is left out.
		assertSame(h, HBase1_1_2.getInstance(port, "127.0.0.1"));
		// On a fresh cluster t18 does not exist yet, and deleteTable is still expected to return
		// true.
		assertTrue(h.deleteTable("t18"));
		h.createTable("t18", "cf");
		assertTrue(h.existsTable("t18"));
		assertTrue(Arrays.asList(h.listTableNames()).contains(TableName.valueOf("t18")));
		h.putCell("t18", "r1", "cf", "a", "10");
		h.put("t18", Collections.singletonList(new Put(Bytes.toBytes("r2"))
				.addColumn(Bytes.toBytes("cf"), Bytes.toBytes("a"), Bytes.toBytes("50"))));
		Map<String, Object> bean = new HashMap<>();
		bean.put("a", 30);
		bean.put("b", "x");
		// The null value is not written, and the Integer 30 is stored as the text "30", as row2Map
		// shows below.
		bean.put("n", null);
		h.putRow("t18", "p1", "cf", bean);
		h.putRows(Arrays.asList(new HBaseRow("t18", "r3", "cf", Collections.singletonMap("a", 90)),
				new HBaseRow("t18", "r4", "cf", Collections.singletonMap("a", 95))));

		assertNull(h.getRow("t18", "zz"));
		assertEquals("95", h.getCell("t18", "r4", "cf", "a"));
		Result p1 = h.getRow("t18", "p1");
		assertEquals("x", HBase1_1_2.getCell(p1, "cf", "b"));
		assertNull(HBase1_1_2.getCell(p1, "cf", "n"));
		Map<String, Object> map = new HashMap<>();
		map.put("cf:a", "30");
		map.put("cf:b", "x");
		assertEquals(map, HBase1_1_2.row2Map(p1));
		h.print(p1);

		// Rows come back in byte order of their keys, so p1 sorts before r1.
		assertEquals("p1 r1 r2 r3 r4", keys(h.scanAll("t18")));
		// The range includes the start row r1 and excludes the stop row r3.
		assertEquals("r1 r2", keys(h.scanRange("t18", "r1", "r3")));
		// Values compare as bytes: "10" and "30" are less than "50", while r2's equal "50", r3's
		// "90" and r4's "95" are not.
		assertEquals("p1 r1", keys(h.scan("t18", all(HBase1_1_2.getLessFilter("cf", "a", "50")))));
		// The three conditions must all hold, and together they leave only r2.
		assertEquals("r2", keys(h.scan("t18", all(HBase1_1_2.getRowKeyPrefixFilter("r"),
				HBase1_1_2.getGreaterOrEqualFilter("cf", "a", "50"), HBase1_1_2.getColumnPrefixFilter("cf", "a", "5")))));
		// Only p1 has a column with qualifier b.
		assertEquals("p1", keys(h.scan("t18", all(HBase1_1_2.getQualifierFilter("b")))));
		try (HTable table = new HTable(MiniClusters.get().getConfiguration(), "t18")) {
			// scanFilter starts at the given row, so scanning from r3 with prefix r returns r3 and
			// r4.
			assertEquals("r3 r4", keys(HBase1_1_2.scanFilter(table, "r3", HBase1_1_2.getRowKeyPrefixFilter("r"))));
		}

		h.deleteRow("t18", "r1");
		assertNull(h.getRow("t18", "r1"));
		assertTrue(h.deleteTable("t18"));
		assertFalse(h.existsTable("t18"));
		h.close();
	}

	@Test
	public void poolMakesProxiesOfHBase1_1_2() throws Exception {
		MiniClusters.get().createTable(TableName.valueOf("t11"), "cf").close();
		HBase1_1_2.init(MiniClusters.zkPort(), "127.0.0.1");
		HBase1_1_2 h = HBase1_1_2.getInstance();
		// The pooled instance is a generated subclass of HBase1_1_2; after existsTable returns,
		// the reflected pool holds one idle object and none in use.
		assertSame(HBase1_1_2.class, h.getClass().getSuperclass());
		assertTrue(h.existsTable("t11"));
		Field field = HBase1_1_2.class.getDeclaredField("pool");
		field.setAccessible(true);
		ObjectPool<?> pool = (ObjectPool<?>) field.get(null);
		assertTrue(pool.getUsed().isEmpty());
		assertEquals(1, pool.getUnused().size());
	}

	@Test
	public void getCellOfMissingColumnIsNull() throws Exception {
		MiniClusters.get().createTable(TableName.valueOf("t33"), "cf").close();
		HBase1_1_2 h = HBase1_1_2.getInstance(MiniClusters.zkPort(), "127.0.0.1");
		h.putCell("t33", "r", "cf", "a", "v");
		assertNull(h.getCell("t33", "r", "cf", "zz"));
	}

	/**
	 * Runs getInstance on a new thread and waits for its result, so the instance is made on a
	 * thread other than the caller's.
	 */
	static HBase1_1_2 inOtherThread(String port) throws Exception {
		FutureTask<HBase1_1_2> task = new FutureTask<>(() -> HBase1_1_2.getInstance(port, "127.0.0.1"));
		new Thread(task, "t15").start();
		return task.get();
	}

	@Test
	public void closeLeavesOtherInstancesWorking() throws Exception {
		MiniClusters.get().createTable(TableName.valueOf("t15"), "cf").close();
		String port = MiniClusters.zkPort();
		HBase1_1_2 mine = HBase1_1_2.getInstance(port, "127.0.0.1");
		// Instances share the static connection: making one on another thread closes the
		// connection captured here, and closing that other instance must still leave mine able to
		// reach t15. A later getInstance on yet another thread must then return a new object, not
		// the closed one.
		Connection replaced = HBase1_1_2.connection;
		HBase1_1_2 other = inOtherThread(port);
		assertTrue(replaced.isClosed());
		other.close();
		assertTrue(mine.existsTable("t15"));
		assertNotSame(other, inOtherThread(port));
	}
}
