/*
 * Runs Mysql against the database named in the test config: inserts, upserts and updates from maps
 * or SQL, batches, the query variants and their result types, table metadata, bean generation, and
 * behaviour on errors. Each test gets a fresh t_my_bean table from setUp, and tearDown drops it.
 * The instance comes from getInstance, which hands back the same object for the same URL and
 * credentials.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.*;

import javax.tools.ToolProvider;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MysqlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Mysql db;

	@Before
	public void setUp() {
		CB.init("src/test/resources/config.properties");
		db = Mysql.getInstance(CB.mysql.url, CB.mysql.username, CB.mysql.password);
		// "timestamp null" lets ts hold NULL, which the JsonNull check relies on.
		db.execute("create table t_my_bean (id int primary key auto_increment, name varchar(20), n int, score double, ts timestamp null)");
	}

	@After
	public void tearDown() {
		db.execute("drop table if exists t_my_bean");
	}

	/**
	 * Builds an ordered map from alternating keys and values, so row("name", "a", "n", 1) gives
	 * {name=a, n=1}.
	 */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void writesAndReads() throws Exception {
		assertSame(db, Mysql.getInstance(CB.mysql.url, CB.mysql.username, CB.mysql.password));
		db.insert("t_my_bean", row("name", "a", "n", 1));
		// The name list is the match key: "a" already exists, so its row is updated to n=2 instead
		// of adding a row. "b" has no match, so it becomes a new row with id 2.
		db.upsert("t_my_bean", row("name", "a", "n", 2), "id", Arrays.asList("name"));
		db.upsert("t_my_bean", row("name", "b", "n", 3), "id", Arrays.asList("name"));
		// The last argument names the key column: the row with id 2 gets n=4.
		db.update("t_my_bean", row("id", 2, "n", 4), "id");
		db.insert("insert into t_my_bean (name, n) values ('c', 5)");
		db.update("update t_my_bean set score = 1.5 where name = 'a'");
		db.executeBatch(Arrays.asList("insert into t_my_bean (name, n) values ('d', 6)", "update t_my_bean set n = 7 where name = 'c'"));
		// Rows by id: a (n=2, score 1.5), b (n=4), c (n=5, then 7 after the batch) and d (n=6),
		// four in all.
		assertEquals(Arrays.asList("a", "b", "c", "d"), db.queryColumn("select name from t_my_bean order by id"));
		// queryForList returns every value as a string, "2" and "1.5" here.
		assertEquals(row("name", "a", "n", "2", "score", "1.5"), db.queryForList("select name, n, score from t_my_bean order by id").get(0));
		assertEquals("4", db.queryList("select n from t_my_bean where name = 'b'").get(0).get("n").getAsString());
		// Unlike queryForList, queryForMap keeps the column's own type, an Integer.
		assertEquals(4, db.queryForMap("select n from t_my_bean where id = 2").get("n"));
		assertEquals("b", db.queryForObject("select name from t_my_bean where n = 4"));
		assertEquals("d", db.queryJsonObject("select name from t_my_bean where n = 6").get("name").getAsString());
		assertEquals(4, db.queryForInt("select count(*) from t_my_bean"));
		// No matching row gives null from queryForMap and 0 from queryForInt.
		assertNull(db.queryForMap("select n from t_my_bean where id = 99"));
		assertEquals(0, db.queryForInt("select n from t_my_bean where id = 99"));

		// queryBigData only prepares the statement; the caller executes it and closes both the
		// result set and the statement.
		PreparedStatement ps = db.queryBigData("select n from t_my_bean order by id");
		ResultSet rs = ps.executeQuery();
		List<Integer> ns = new ArrayList<Integer>();
		while (rs.next())
			ns.add(rs.getInt(1));
		rs.close();
		ps.close();
		assertEquals(Arrays.asList(2, 4, 7, 6), ns);

		db.close();
		// The instance still answers after close, so a later call connects again.
		assertEquals(4, db.queryForInt("select count(*) from t_my_bean"));
	}

	@Test
	public void tableMetaAndBean() throws Exception {
		assertTrue(db.existsColumn("t_my_bean", "score"));
		assertFalse(db.existsColumn("t_my_bean", "nope"));
		// The name after FROM is found even with FROM in upper case.
		assertEquals("t_my_bean", Mysql.findTableName("SELECT id FROM t_my_bean where n = 1"));
		Connection conn = DriverManager.getConnection(CB.mysql.url, CB.mysql.username, CB.mysql.password);
		// Maps each column name to its java.sql.Types code.
		Map<String, Integer> meta = Mysql.tableMeta(conn, "t_my_bean");
		conn.close();
		assertEquals(Integer.valueOf(Types.VARCHAR), meta.get("name"));
		assertEquals(Integer.valueOf(Types.INTEGER), meta.get("n"));

		File dir = tmp.getRoot();
		// The file name comes from the table name, so t_my_bean becomes TMyBean.java in the given
		// directory.
		db.table2bean("t_my_bean", "gen", dir.getPath());
		File bean = new File(dir, "TMyBean.java");
		String src = new String(Files.readAllBytes(bean.toPath()), "UTF-8");
		for (String s : new String[] { "class TMyBean", "String\tgetName()", "setN(int n)", "double\tscore", "Timestamp\tts" })
			assertTrue(s, src.contains(s));
		// The compiler returns 0 only if the generated source compiles.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, bean.getPath()));
	}

	@Test
	public void failedFirstConnectKeepsItsOwnKey() throws Exception {
		// Both instances are built before their databases exist, so any early connect fails. Each
		// must still reach its own database once the databases are created, not the other's or the
		// default.
		String url = CB.mysql.url.replace("/test?", "/t_db_%s?");
		Mysql a = new Mysql(String.format(url, "a"), CB.mysql.username, CB.mysql.password);
		Mysql b = new Mysql(String.format(url, "b"), CB.mysql.username, CB.mysql.password);
		db.execute("create database t_db_a");
		db.execute("create database t_db_b");
		try {
			assertEquals("t_db_a", a.queryForObject("select database()"));
			assertEquals("t_db_b", b.queryForObject("select database()"));
		} finally {
			db.execute("drop database t_db_a");
			db.execute("drop database t_db_b");
		}
	}

	@Test
	public void failedBatchRollsBack() throws Exception {
		try {
			// The second statement names an unknown column, so the batch fails.
			db.executeBatch(Arrays.asList("insert into t_my_bean (name) values ('x')", "insert into t_my_bean (nope) values (1)"));
			fail();
		} catch (Exception expected) {
		}
		db.insert("insert into t_my_bean (name) values ('y')");
		Connection conn = DriverManager.getConnection(CB.mysql.url, CB.mysql.username, CB.mysql.password);
		ResultSet rs = conn.createStatement().executeQuery("select group_concat(name) from t_my_bean");
		rs.next();
		// Only "y" is in the table, so the first insert of the failed batch was rolled back and
		// the instance kept working afterwards.
		assertEquals("y", rs.getString(1));
		conn.close();
	}

	@Test
	public void noRowsNullValueOrMissingTable() {
		db.insert("t_my_bean", row("name", "a"));
		// A NULL column is kept as JsonNull, no row gives an empty object, and a missing table
		// gives false instead of an error.
		assertTrue(db.queryJsonObject("select ts from t_my_bean").get("ts").isJsonNull());
		assertEquals(0, db.queryJsonObject("select ts from t_my_bean where id = 99").size());
		assertFalse(db.existsColumn("t_no_such_table", "id"));
	}

	@Test
	public void failedInsertThrows() {
		db.insert("t_my_bean", row("id", 1, "name", "a"));
		try {
			// A duplicate primary key makes the map insert throw a RuntimeException.
			db.insert("t_my_bean", row("id", 1, "name", "b"));
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test(expected = SQLException.class)
	public void failedUpdateThrows() throws Exception {
		// The map update throws the checked SQLException for an unknown column.
		db.update("t_my_bean", row("id", 1, "nope", "x"), "id");
	}
}
