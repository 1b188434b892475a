/*
 * Tests the HBase helper against the mini cluster and holds the keys and all helpers that
 * HBase1_1_2Test also uses. The tests cover creating and deleting tables, writing cells, Put lists
 * and maps, reads, filtered scans, the pooled proxy, and exceptions on writes to a missing column
 * family. Each test uses its own table so they do not interfere.
 */
package com.evvilio.util.hadoop;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.*;
import org.apache.hadoop.hbase.filter.*;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class HBaseTest {
	/**
	 * Joins the scanner's row keys in scan order with single spaces and closes the scanner; an
	 * empty scanner gives "".
	 */
	static String keys(ResultScanner rs) {
		StringBuilder sb = new StringBuilder();
		for (Result r : rs) {
			sb.append(Bytes.toString(r.getRow())).append(' ');
		}
		rs.close();
		return sb.toString().trim();
	}

	/**
	 * Combines the filters so that a row must pass every one of them.
	 */
	static FilterList all(Filter... filters) {
		return new FilterList(FilterList.Operator.MUST_PASS_ALL, filters);
	}

	@Test
	public void tableRowsScansAndFilters() throws Exception {
		String port = MiniClusters.zkPort();
		HBase h = HBase.getInstance(port, "127.0.0.1", "/hbase");
		// The same port and host give the cached instance, with or without the path argument.
		assertSame(h, HBase.getInstance(port, "127.0.0.1"));
		assertTrue(h.deleteTable("t17"));
		h.createTable("t17", "cf");
		assertTrue(h.existsTable("t17"));
		h.putCell("t17", "r1", "cf", "a", "10");
		Put p2 = new Put(Bytes.toBytes("r2")).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("a"), Bytes.toBytes("50"));
		Put p3 = new Put(Bytes.toBytes("r3")).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("a"), Bytes.toBytes("90"));
		h.put("t17", Arrays.asList(p2, p3));
		Map<String, Object> bean = new HashMap<>();
		bean.put("a", 30);
		bean.put("b", "x");
		// The null entry is skipped and the Integer 30 is written as the string "30", as row2Map
		// confirms.
		bean.put("n", null);
		h.putRow("t17", "p1", "cf", bean);

		assertNull(h.getRow("t17", "zz"));
		assertEquals("50", h.getCell("t17", "r2", "cf", "a"));
		Result p1 = h.getRow("t17", "p1");
		assertEquals("x", HBase.getCell(p1, "cf", "b"));
		assertNull(HBase.getCell(p1, "cf", "n"));
		Map<String, Object> map = new HashMap<>();
		map.put("cf:a", "30");
		map.put("cf:b", "x");
		assertEquals(map, HBase.row2Map(p1));
		h.print(p1);

		// Keys are returned in byte order, so p1 comes before r1.
		assertEquals("p1 r1 r2 r3", keys(h.scanAll("t17")));
		assertEquals("r1 r2", keys(h.scanRange("t17", "r1", "r3")));
		// Values compare byte-wise: "10" and "30" are below "50", while r2's "50" and r3's "90"
		// are not.
		assertEquals("p1 r1", keys(h.scan("t17", all(HBase.getLessFilter("cf", "a", "50")))));
		assertEquals("r2", keys(h.scan("t17", all(HBase.getRowKeyPrefixFilter("r"),
				HBase.getGreaterOrEqualFilter("cf", "a", "50"), HBase.getColumnPrefixFilter("cf", "a", "5")))));
		assertEquals("p1", keys(h.scan("t17", all(HBase.getQualifierFilter("b")))));
		try (HTable table = new HTable(MiniClusters.get().getConfiguration(), "t17")) {
			// Scanning from start row r2 with prefix r gives only r2 and r3.
			assertEquals("r2 r3", keys(HBase.scanFilter(table, "r2", HBase.getRowKeyPrefixFilter("r"))));
		}

		h.deleteRow("t17", "r1");
		assertNull(h.getRow("t17", "r1"));
		// deleteTable is still expected to work after close.
		h.close();
		assertTrue(h.deleteTable("t17"));
		assertFalse(h.existsTable("t17"));
	}

	@Test
	public void pooledProxyReturnsObjectAfterEachCall() throws Exception {
		HBase.init(MiniClusters.zkPort(), "127.0.0.1");
		HBase h = HBase.getInstance();
		// After init, getInstance returns a generated class rather than HBase; the asserts expect
		// one pooled object in use right after getInstance and none once createTable has returned.
		assertNotSame(HBase.class, h.getClass());
		HBaseObjectPool pool = HBaseObjectPool.getInstance(null, null);
		assertEquals(1, pool.getUsed().size());
		h.createTable("t10", "cf");
		assertTrue(pool.getUsed().isEmpty());
		h.putCell("t10", "k", "cf", "c", "v");
		assertEquals("v", h.getCell("t10", "k", "cf", "c"));
		assertTrue(h.deleteTable("t10"));
	}

	@Test
	public void getCellOfMissingColumnOrRowIsNull() throws Exception {
		MiniClusters.get().createTable(TableName.valueOf("t14"), "cf").close();
		HBase h = HBase.getInstance(MiniClusters.zkPort(), "127.0.0.1");
		h.putCell("t14", "r", "cf", "a", "v");
		assertNull(h.getCell("t14", "r", "cf", "zz"));
		// Both a missing column and a missing row give null rather than an exception.
		assertNull(h.getCell("t14", "zz", "cf", "a"));
	}

	@Test
	public void failedWritesThrow() throws Exception {
		MiniClusters.get().createTable(TableName.valueOf("t32"), "cf").close();
		HBase h = HBase.getInstance(MiniClusters.zkPort(), "127.0.0.1");
		try {
			// A write to a column family the table lacks must throw IOException, from putCell here
			// and from the Put list below.
			h.putCell("t32", "r", "nocf", "a", "v");
			fail();
		} catch (IOException expected) {
		}
		try {
			h.put("t32", Collections.singletonList(new Put(Bytes.toBytes("r"))
					.addColumn(Bytes.toBytes("nocf"), Bytes.toBytes("a"), Bytes.toBytes("v"))));
			fail();
		} catch (IOException expected) {
		}
	}
}
