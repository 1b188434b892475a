/*
 * Wraps JDBC access to a MySQL database behind map- and string-based helpers. getInstance caches
 * one instance per thread name and URL hash, and the constructor opens a connection and stores it
 * in the static connMap under that same key. Every statement-running method fetches its connection
 * through getConnection, which checks it, reopens it if needed and stores it back, so all
 * instances share connMap. Query results become maps keyed by column label; queryForObject,
 * queryForInt and queryColumn build on queryForMap and queryForList, and upsert runs a lookup
 * query before choosing between insert and update.
 */
package com.evvilio.util.common;

import com.google.gson.JsonObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Mysql implements Serializable {

	private static final long serialVersionUID = -948390897779169105L;

	/**
	 * Instance cache keyed by getMySqlKey; a plain HashMap, and in this class it is read and
	 * written only inside the synchronized getInstance.
	 */
	private static Map<String, Mysql> mysqlMap = new HashMap<String, Mysql>();

	/**
	 * Connections of every instance, keyed like mysqlMap; close() closes all of them, not only
	 * this instance's.
	 */
	public static Map<String, Connection> connMap = new ConcurrentHashMap<String, Connection>();

	/**
	 * Loaded with Class.forName in the constructor before the first connection is opened.
	 */
	private String driver = "com.mysql.jdbc.Driver";

	/**
	 * The URL actually used for connecting, which may carry the autoReconnect suffix added in the
	 * constructor.
	 */
	private String url;

	private String username;

	private String password;

	/**
	 * Fixed when the instance is built, so an instance shared across threads keeps using the
	 * creating thread's connection slot.
	 */
	private String key;

	/**
	 * On a cache hit the username and password are ignored and the existing instance is returned;
	 * for example thread "main" with a URL hashing to 123 looks up "main_123".
	 */
	public static synchronized Mysql getInstance(String url, String username, String password) {
		String k = getMySqlKey(Thread.currentThread(), url);
		Mysql mysql = mysqlMap.get(k);
		if (mysql == null) {
			mysql = new Mysql(url, username, password);
			mysqlMap.put(k, mysql);
		}
		return mysql;
	}

	/**
	 * Connection failures are printed, not thrown, so the instance can exist with no connection in
	 * connMap; getConnection opens one on first use.
	 */
	public Mysql(String url, String username, String password) {
		try {
			// The key is built from the URL as passed in, before the suffix was added, so it
			// matches the key getInstance computes. It is set first, so a failed connect leaves a
			// key under which getConnection() reconnects later.
			key = getMySqlKey(Thread.currentThread(), url);
			this.url = url;
			// The suffix is only appended when the URL already has a query string; a URL without
			// "?" is used unchanged.
			if (url.contains("?")) {
				this.url = this.url + "&autoReconnect=true";
			}
			this.username = username;
			this.password = password;
			Class.forName(driver);
			Connection conn = DriverManager.getConnection(this.url, this.username, this.password);
			System.out.println("mysql key:" + key);
			connMap.put(key, conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Combines thread name and URL hash, e.g. thread "worker-1" and hash -42 give "worker-1_-42".
	 */
	private static String getMySqlKey(Thread thread, String url) {
		return thread.getName() + "_" + url.hashCode();
	}

	/**
	 * An open connection is kept only if isValid answers within 5 seconds; a null, closed or
	 * invalid one is replaced by a new DriverManager connection. If reconnecting throws, the old
	 * or null connection is returned and connMap is left as it was.
	 */
	private Connection getConnection() {
		Connection conn = connMap.get(key);
		try {
			if ((conn != null) && (!conn.isClosed())) {
				if (!conn.isValid(5)) {
					System.out.println("mysql connection is not valid ，reconnect mysql !");
					conn = DriverManager.getConnection(url, username, password);// 获取连接
				}
			} else {
				System.out.println("mysql connection is null ，or is closed , reconnect mysql !");
				conn = DriverManager.getConnection(url, username, password);// 获取连接
			}
			// Stores a reopened connection so later calls reuse it instead of reconnecting again.
			connMap.put(key, conn);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * Returns the result of execute(), which is false for an INSERT even on success, so the value
	 * does not show whether a row was written. A failed insert throws RuntimeException.
	 */
	public boolean insert(String tableName, Map map) {
		boolean r = false;
		try {
			// Column names and bound values come from the same map iteration, so each placeholder
			// lines up with its column.
			PreparedStatement pst = makePreparedStatement(tableName, map);
			r = pst.execute();
			pst.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return r;
	}

	/**
	 * Every field in equalFields must have a non-null value in map. Example: equalFields ["name"]
	 * and map {id, name:"a", age:3} first runs "select * from t where name = ?"; if a row exists,
	 * "update t set age = ? where id = ?" runs with the id taken from that row, otherwise the
	 * whole map is inserted. An empty equalFields, or a lookup that fails and returns null, leads
	 * to a plain insert.
	 */
	public void upsert(String tableName, Map map, String idFieldName, List<String> equalFields) throws Exception {
		if (equalFields == null || equalFields.size() == 0) {
			insert(tableName, map);
		} else {
			List<String> conditionList = new ArrayList<String>();
			List<String> conditionValues = new ArrayList<String>();
			for (String field : equalFields) {
				String value = map.get(field).toString();
				conditionValues.add(value);
				conditionList.add(field + " = ?");
			}
			String whereCondition = " where " + LangUtil.mkString(conditionList, " and ");
			List<Map<String, Object>> resultList = queryForList("select * from " + tableName + whereCondition, conditionValues);
			if (resultList != null && resultList.size() != 0) {
				List<String> updateConditionList = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				for (Object fieldObject : map.keySet()) {
					String field = fieldObject.toString();
					if (!equalFields.contains(field) && !idFieldName.equals(field)) {
						String value = map.get(field).toString();
						values.add(value);
						updateConditionList.add(field + " = ? ");
					}
				}
				// Only the first matching row is updated, even when the lookup finds several.
				Object id = resultList.get(0).get(idFieldName);
				String updateSql = "update " + tableName + " set " + LangUtil.mkString(updateConditionList, " , ") + " where "
						+ idFieldName + "  = ?";

				PreparedStatement ps = getConnection().prepareStatement(updateSql);
				for (int i = 1; i <= values.size(); i++) {
					ps.setString(i, values.get(i - 1));
				}
				// The id goes in the last slot, after all the SET values.
				ps.setString(values.size() + 1, String.valueOf(id));
				LogUtil.info("update  " + updateSql);
				ps.execute();
				ps.close();
			} else {
				insert(tableName, map);
			}
		}
	}

	/**
	 * Every map entry except idFieldName becomes a SET clause, all bound as strings. Example: map
	 * {id:7, name:"x"} gives "update t set name = ?  where id  = ?" with "x" and "7". Exceptions
	 * propagate to the caller.
	 */
	public void update(String tableName, Map map, String idFieldName) throws Exception {
		Object id = map.get(idFieldName);
		List<String> updateConditionList = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (Object fieldObject : map.keySet()) {
			String field = fieldObject.toString();
			if (!idFieldName.equals(field)) {
				String value = map.get(field).toString();
				values.add(value);
				updateConditionList.add(field + " = ? ");
			}
		}
		String updateSql = "update " + tableName + " set " + LangUtil.mkString(updateConditionList, " , ") + " where "
				+ idFieldName + "  = ?";

		PreparedStatement ps = getConnection().prepareStatement(updateSql);
		for (int i = 1; i <= values.size(); i++) {
			ps.setString(i, values.get(i - 1));
		}
		ps.setString(values.size() + 1, String.valueOf(id));
		LogUtil.info("update  " + updateSql);
		ps.execute();
		ps.close();
	}

	/**
	 * The finally block closes the statement even when execution throws; the SQLException still
	 * reaches the caller.
	 */
	public boolean insert(String sql) throws SQLException {
		boolean r = false;
		Statement st = null;
		try {
			st = getConnection().prepareStatement(sql);
			r = st.execute(sql);
		} finally {
			if (st != null)
				st.close();
		}
		return r;
	}

	/**
	 * Integer values are bound with setInt and every other value by its toString, so a null value
	 * in the map throws before the statement is returned.
	 */
	private PreparedStatement makePreparedStatement(String tableName, Map map) throws Exception {
		String sql = "insert into " + tableName + " ( ";
		List values = new ArrayList();
		for (Object key : map.keySet()) {
			sql = sql + " " + key + ",";
			values.add(map.get(key));
		}
		sql = LangUtil.substring(sql, 0, -1) + " ) values(  " + LangUtil.placeHolders(values.size()) + " )";
		System.out.println(sql);
		PreparedStatement pst = getConnection().prepareStatement(sql);
		System.out.println(pst);
		for (int i = 1; i <= values.size(); i++) {
			Object value = values.get(i - 1);
			if (value instanceof Integer) {
				pst.setInt(i, (Integer) value);
			} else {
				pst.setString(i, value.toString());
			}
		}
		return pst;
	}

	/**
	 * Closed connections stay in connMap; a later getConnection sees isClosed and reopens them.
	 * The first SQLException ends the loop, leaving the remaining connections open.
	 */
	public void close() {
		try {
			for (Connection c : connMap.values()) {
				if (c != null)
					c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every column is read with getString, so numbers and dates come back as strings. Rows are
	 * HashMaps, so column order is lost and repeated labels collapse into one key. Any error is
	 * printed and null is returned rather than an empty list.
	 */
	public List<Map<String, Object>> queryForList(String sql) {
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Statement st = getConnection().createStatement();
			LogUtil.info("queryForList\t" + sql);
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {
					String columnName = rsmd.getColumnLabel(i);
					String columnValue = rs.getString(columnName);
					map.put(columnName, columnValue);
				}
				list.add(map);
			}
			rs.close();
			st.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parameters are bound as strings in list order, one per "?"; used by upsert for its lookup.
	 */
	private List<Map<String, Object>> queryForList(String sql, List<String> params) {
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			PreparedStatement ps = getConnection().prepareStatement(sql);
			for (int i = 1; i <= params.size(); i++) {
				ps.setString(i, params.get(i - 1));
			}
			LogUtil.info("queryForList\t" + sql);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {
					String columnName = rsmd.getColumnLabel(i);
					String columnValue = rs.getString(columnName);
					map.put(columnName, columnValue);
				}
				list.add(map);
			}
			rs.close();
			ps.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Values are read with getObject and stored as their string form; SQL NULL becomes a JSON null
	 * member.
	 */
	@Deprecated
	public List<JsonObject> queryList(String sql) {
		LogUtil.info(sql);
		try {
			List<JsonObject> list = new ArrayList<JsonObject>();
			Statement st = getConnection().createStatement();
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			while (rs.next()) {
				JsonObject map = new JsonObject();
				for (int i = 1; i <= columnCount; i++) {
					String columnName = rsmd.getColumnLabel(i);
					Object columnValue = rs.getObject(columnName);
					if (columnValue != null) {
						map.addProperty(columnName, columnValue.toString());
					} else {
						map.add(columnName, null);
					}
				}
				list.add(map);
			}
			rs.close();
			st.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads only the first row and keeps the JDBC object types, unlike queryForList. Returns null
	 * both when there is no row and when the query fails.
	 */
	public Map<String, Object> queryForMap(String sql) {
		try {
			Statement st = getConnection().createStatement();
			LogUtil.info("queryForMap\t" + sql);
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			Map<String, Object> map = null;
			if (rs.next()) {
				map = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {
					String columnName = rsmd.getColumnLabel(i);
					map.put(columnName, rs.getObject(columnName));
				}
			}
			rs.close();
			st.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns whichever value the HashMap iterates first, so the query should select a single
	 * column.
	 */
	public Object queryForObject(String sql) {
		Map<String, Object> result = queryForMap(sql);
		if (result != null) {
			LogUtil.info("result != null");
			return result.values().iterator().next();
		} else {
			return null;
		}
	}

	/**
	 * Returns an empty JSON object when there is no row or the query fails; other values become
	 * strings.
	 */
	@Deprecated
	public JsonObject queryJsonObject(String sql) {
		JsonObject json = new JsonObject();
		Map<String, Object> result = queryForMap(sql);
		if (result == null) {
			return json;
		}
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			json.addProperty(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return json;
	}

	/**
	 * Returns 0 when there is no row or the value is NULL; a non-numeric value throws
	 * NumberFormatException. For "select count(*)" returning 5, the value's string "5" parses to
	 * 5.
	 */
	public int queryForInt(String sql) {
		LogUtil.info("queryForInt");
		Object obj = queryForObject(sql);
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		} else {
			return 0;
		}
	}

	/**
	 * Takes one value per row; NULL values are skipped, so the list can be shorter than the row
	 * count, and a failed query gives an empty list.
	 */
	public List<String> queryColumn(String sql) {
		List<String> list = new ArrayList<>();
		List<Map<String, Object>> result = queryForList(sql);
		if (result != null) {
			Iterator<Map<String, Object>> it = result.iterator();
			while (it.hasNext()) {
				Map<String, Object> temp = it.next();
				Object value = temp.values().iterator().next();
				if (value != null) {
					list.add(value.toString());
				}
			}
		}
		return list;
	}

	/**
	 * A forward-only, read-only statement with fetch size Integer.MIN_VALUE makes the MySQL driver
	 * stream rows one by one instead of loading the whole result. The caller executes and closes
	 * the statement; null is returned on error.
	 */
	public PreparedStatement queryBigData(String sql) {
		try {
			PreparedStatement ps = getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setFetchSize(Integer.MIN_VALUE);
			ps.setFetchDirection(ResultSet.FETCH_FORWARD);
			return ps;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Example: "select * from user where id=1" is lowercased, cut after the first "from" to " user
	 * where id=1", trimmed, and cut at the first space, giving "user".
	 */
	public static String findTableName(String sql) {
		String tempSql = sql.toLowerCase();
		int fromIndex = tempSql.indexOf("from");
		tempSql = tempSql.substring(fromIndex + 4);
		tempSql = tempSql.trim();
		int blankIndex = tempSql.indexOf(" ");
		return tempSql.substring(0, blankIndex);
	}

	/**
	 * Maps lowercased column names to java.sql.Types codes, within the connection's current
	 * catalog. Returns null if the metadata call fails before the map is created.
	 */
	public static Map<String, Integer> tableMeta(Connection conn, String tableName) {
		Map<String, Integer> columnTypes = null;
		try {
			DatabaseMetaData databaseMetaData = conn.getMetaData();
			ResultSet columnResultSet = databaseMetaData.getColumns(conn.getCatalog(), null, tableName, null);
			columnTypes = new HashMap<String, Integer>();
			while (columnResultSet.next()) {
				String columnName = columnResultSet.getString("COLUMN_NAME").toLowerCase();
				int dataType = columnResultSet.getInt("DATA_TYPE");
				columnTypes.put(columnName, dataType);
			}
			columnResultSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return columnTypes;
	}

	/**
	 * Errors are rethrown as RuntimeException, whereas execute prints them and carries on.
	 */
	public void update(String sql) {
		LogUtil.info("update  " + sql);
		try {
			Statement st = getConnection().prepareStatement(sql);
			st.execute(sql);
			st.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void execute(String sql) {
		LogUtil.info("execute  " + sql);
		try {
			Statement st = getConnection().createStatement();
			st.execute(sql);
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "Field" column of MySQL's DESC output. The comparison is case-sensitive, and a
	 * failed query, such as on a missing table, gives false.
	 */
	public boolean existsColumn(String tableName, String columnName) {
		List<Map<String, Object>> list = queryForList("desc " + tableName);
		if (list == null) {
			return false;
		}
		for (Map<String, Object> map : list) {
			if (map.get("Field").toString().equals(columnName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the connection straight from connMap, so there is no validity check or reconnect here.
	 */
	public void table2bean(String tableName, String packag, String filePath) {
		try {
			Map<String, Integer> tableMeta = tableMeta(connMap.get(key), tableName);
			String className = LangUtil.replaceUnderscoreWithBigLetter(LangUtil.capitalizeFirstLetter(tableName));
			String fields = "";
			// One key list serves all three loops, so fields, getters and setters are written in
			// the same order.
			List<String> keySet = new ArrayList<String>(tableMeta.keySet());
			for (String key : keySet) {
				int keyType = tableMeta.get(key);
				// VARCHAR and NVARCHAR map to String, INTEGER, TINYINT and BIT to int, FLOAT and
				// DOUBLE to double, TIMESTAMP to Timestamp; columns of any other type get no
				// field, getter or setter.
				if (keyType == Types.VARCHAR || keyType == Types.NVARCHAR) {
					fields = fields + "\tprivate\tString\t" + key + ";\n";
				} else if (keyType == Types.INTEGER || keyType == Types.TINYINT || keyType == Types.BIT) {
					fields = fields + "\tprivate\tint\t" + key + ";\n";
				} else if (keyType == Types.FLOAT || keyType == Types.DOUBLE) {
					fields = fields + "\tprivate\tdouble\t" + key + ";\n";
				} else if (keyType == Types.TIMESTAMP) {
					fields = fields + "\tprivate\tTimestamp\t" + key + ";\n";
				}
			}
			String getMethods = "\n";
			for (String key : keySet) {
				int keyType = tableMeta.get(key);
				if (keyType == Types.VARCHAR || keyType == Types.NVARCHAR) {
					getMethods = getMethods + "\tpublic\tString\tget" + LangUtil.capitalizeFirstLetter(key) + "(){\n";
					getMethods = getMethods + "\t\treturn this." + key + ";\n";
					getMethods = getMethods + "\t}\n";
				} else if (keyType == Types.INTEGER || keyType == Types.TINYINT || keyType == Types.BIT) {
					getMethods = getMethods + "\tpublic\tint\tget" + LangUtil.capitalizeFirstLetter(key) + "(){\n";
					getMethods = getMethods + "\t\treturn this." + key + ";\n";
					getMethods = getMethods + "\t}\n";
				} else if (keyType == Types.FLOAT || keyType == Types.DOUBLE) {
					getMethods = getMethods + "\tpublic\tdouble\tget" + LangUtil.capitalizeFirstLetter(key) + "(){\n";
					getMethods = getMethods + "\t\treturn this." + key + ";\n";
					getMethods = getMethods + "\t}\n";
				} else if (keyType == Types.TIMESTAMP) {
					getMethods = getMethods + "\tpublic\tTimestamp\tget" + LangUtil.capitalizeFirstLetter(key) + "(){\n";
					getMethods = getMethods + "\t\treturn this." + key + ";\n";
					getMethods = getMethods + "\t}\n";
				}
			}
			String setMethods = "\n";
			for (String key : keySet) {
				int keyType = tableMeta.get(key);
				if (keyType == Types.VARCHAR || keyType == Types.NVARCHAR) {
					setMethods = setMethods + "\tpublic\tvoid\tset" + LangUtil.capitalizeFirstLetter(key) + "(String " + key + "){\n";
					setMethods = setMethods + "\t\tthis." + key + "=" + key + ";\n";
					setMethods = setMethods + "\t}\n";
				} else if (keyType == Types.INTEGER || keyType == Types.TINYINT || keyType == Types.BIT) {
					setMethods = setMethods + "\tpublic\tvoid\tset" + LangUtil.capitalizeFirstLetter(key) + "(int " + key + "){\n";
					setMethods = setMethods + "\t\tthis." + key + "=" + key + ";\n";
					setMethods = setMethods + "\t}\n";
				} else if (keyType == Types.FLOAT || keyType == Types.DOUBLE) {
					setMethods = setMethods + "\tpublic\tvoid\tset" + LangUtil.capitalizeFirstLetter(key) + "(double " + key + "){\n";
					setMethods = setMethods + "\t\tthis." + key + "=" + key + ";\n";
					setMethods = setMethods + "\t}\n";
				} else if (keyType == Types.TIMESTAMP) {
					setMethods = setMethods + "\tpublic\tvoid\tset" + LangUtil.capitalizeFirstLetter(key) + "(Timestamp " + key + "){\n";
					setMethods = setMethods + "\t\tthis." + key + "=" + key + ";\n";
					setMethods = setMethods + "\t}\n";
				}
			}
			String content = "";
			content = content + "package " + packag + ";\n";
			content = content + "import java.sql.Timestamp;\n\n";
			content = content + "public class " + className + "{\n";
			content = content + fields;
			content = content + getMethods;
			content = content + setMethods;
			content = content + "}";
			// Writes to filePath/ClassName.java, replacing any existing file with that name.
			FileWriter fw = new FileWriter(filePath + "/" + className + ".java");
			fw.write(content);
			fw.close();
			System.out.println("已经在" + filePath + "生成/" + className + ".java");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs all statements in one transaction. If a statement throws, the transaction is rolled
	 * back and the error rethrown; auto-commit is turned back on either way.
	 */
	public void executeBatch(List<String> sqlList) throws Exception {
		Connection conn = getConnection();
		// Auto-commit is turned off so that the batch is committed or rolled back as one unit.
		conn.setAutoCommit(false);
		Statement statement = conn.createStatement();
		try {
			for (String sql : sqlList) {
				statement.addBatch(sql);
			}
			statement.executeBatch();
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			statement.close();
			// Auto-commit is turned back on because the same cached connection serves every later
			// call through getConnection.
			conn.setAutoCommit(true);
		}
	}

}
