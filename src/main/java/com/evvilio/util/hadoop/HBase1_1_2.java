/*
 * Wraps the HBase 1.x client for table administration, writes, point reads and scans. Instances
 * come from the connection constructors directly, from a cache keyed by thread name, or from an
 * object pool that init must build before the no-argument getInstance is called. Admin calls go
 * through the static admin. Row reads and writes go through HTable objects that each instance
 * opens lazily from the static conf and caches by table name until close. Most methods take row
 * keys, columns and values as strings, and static helpers build scan filters and turn a Result
 * into a map or printed lines.
 */
package com.evvilio.util.hadoop;

import com.evvilio.util.common.CB;
import com.evvilio.util.common.pool.ObjectPool;
import com.evvilio.util.common.proxy.ProxyInterceptor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellScanner;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.BinaryPrefixComparator;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.PrefixFilter;
import org.apache.hadoop.hbase.filter.QualifierFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Thin wrapper over the HBase 1.x client. conf, connection and admin are static, so each
 * constructor that takes connection settings replaces them for every instance and closes the
 * connection it replaces; tables opened earlier through another instance keep the configuration
 * they were built with.
 */
public class HBase1_1_2 implements Serializable{
	/**
	 * Every connection constructor replaces this; getHTable opens tables from whichever
	 * configuration is current at that moment.
	 */
	public static Configuration conf = null;
	public static Connection connection = null;
	public static Admin admin = null;
	/**
	 * Per-instance cache of opened tables, keyed by table name; it is a plain HashMap with no
	 * locking of its own.
	 */
	private Map<String, HTable> htableMap = new HashMap<>();
	/**
	 * Created lazily by the getInstance overloads that take settings; keyed by thread name.
	 */
	private static Map<String, HBase1_1_2> instanceMap = null;
	/**
	 * Built once by init and never reset, so later init calls with other settings have no effect.
	 */
	private static ObjectPool pool = null;
	/**
	 * Instances built with connection settings and not yet closed; the last of them to close
	 * closes the shared admin and connection.
	 */
	private static Set<HBase1_1_2> open = Collections.synchronizedSet(new HashSet<HBase1_1_2>());

	/**
	 * The new connection and admin are assigned before the previous connection is closed. This
	 * instance joins open only when both were obtained, so after the IOException path its close
	 * will not shut the shared connection.
	 */
	public HBase1_1_2(String zookeeper_port, String hbase_zookeeper_quorum) {
		// 获得配置文件对象  
		conf = HBaseConfiguration.create();
		conf.set("hbase.zookeeper.property.clientPort", zookeeper_port);  
		conf.set("hbase.zookeeper.quorum", hbase_zookeeper_quorum);  
		try {
			Connection old = connection;
			connection = ConnectionFactory.createConnection(conf);
			admin = connection.getAdmin();
			open.add(this);
			if (old != null) {
				old.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same sequence as the two-argument constructor, with zookeeper.znode.parent also set.
	 */
	public HBase1_1_2(String zookeeper_port, String hbase_zookeeper_quorum, String zookeeper_znode_parent) {
		// 获得配置文件对象  
		conf = HBaseConfiguration.create();
		conf.set("hbase.zookeeper.property.clientPort", zookeeper_port);  
		conf.set("hbase.zookeeper.quorum", hbase_zookeeper_quorum);
		conf.set("zookeeper.znode.parent", zookeeper_znode_parent);
		try {
			Connection old = connection;
			connection = ConnectionFactory.createConnection(conf);
			admin = connection.getAdmin();
			open.add(this);
			if (old != null) {
				old.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves the static connection untouched and never joins open, so closing such an instance
	 * only closes its own tables.
	 */
	public HBase1_1_2() {
		
	}
	
	/**
	 * Only the first call builds the pool. Its factory captures these arguments, so each object
	 * the pool creates is a new instance whose constructor replaces the static connection.
	 */
	public static synchronized void init(final String zookeeper_port, final String hbase_zookeeper_quorum) {
		if (pool == null) {
			pool = new ObjectPool<HBase1_1_2>() {
				@Override
				protected HBase1_1_2 create() {
					return new HBase1_1_2(zookeeper_port, hbase_zookeeper_quorum);
				}

				@Override
				public boolean validate(HBase1_1_2 o) {
					return o != null;
				}

				@Override
				public void expire(HBase1_1_2 o) {
					try {
						o.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
	}

	/**
	 * Fails with a RuntimeException until init has run. The borrowed object is handed to
	 * ProxyInterceptor, and the value returned by proxy(), cast to this class, is what the caller
	 * receives.
	 */
	public static HBase1_1_2 getInstance() throws Exception {
		if (pool == null) {
			throw new RuntimeException("请先调用init方法");
		}
		HBase1_1_2 obj = (HBase1_1_2) pool.borrowObject();
		ProxyInterceptor proxyInterceptor = new ProxyInterceptor(obj);
		obj = (HBase1_1_2) proxyInterceptor.proxy();
		return obj;
	}
	
	/**
	 * Caches one instance per thread name in a static HashMap. Two threads with the same
	 * name share an instance, and the arguments only matter the first time a name is seen.
	 */
	public static synchronized HBase1_1_2 getInstance(String zookeeper_port, String hbase_zookeeper_quorum) {
		if (instanceMap == null) {
			instanceMap = new HashMap<>();
		}
		String threadName = Thread.currentThread().getName();
		HBase1_1_2 instance = instanceMap.get(threadName);
		if (instance == null) {
			instance = new HBase1_1_2(zookeeper_port, hbase_zookeeper_quorum);
			instanceMap.put(threadName, instance);
		}
		return instance;
	}

	/**
	 * Shares the thread-name cache with the two-argument overload, so a cached name returns its
	 * instance even if that instance was built without a znode parent.
	 */
	public static synchronized HBase1_1_2 getInstance(String zookeeper_port, String hbase_zookeeper_quorum, String zookeeper_znode_parent) {
		if (instanceMap == null) {
			instanceMap = new HashMap<>();
		}
		String threadName = Thread.currentThread().getName();
		HBase1_1_2 instance = instanceMap.get(threadName);
		if (instance == null) {
			instance = new HBase1_1_2(zookeeper_port, hbase_zookeeper_quorum, zookeeper_znode_parent);
			instanceMap.put(threadName, instance);
		}
		return instance;
	}

	/**
	 * Uses the static admin, so it lists the tables of the cluster the most recent connection
	 * constructor connected to.
	 */
	public TableName[] listTableNames() throws IOException  {
		return admin.listTableNames();
	}
	
	/**
	 * Opens the table from the static conf on first use. On IOException it prints the error and
	 * returns null without caching anything, so the next call tries again.
	 */
	private HTable getHTable(String tableName) {
		HTable table = htableMap.get(tableName);
		if (table == null) {
			try {
				table = new HTable(conf, tableName);
				htableMap.put(tableName, table);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return table;
	}
	
	/**
	 * Closes cached tables, continuing past individual failures, and drops this instance from the
	 * per-thread cache. The static admin and connection, shared by every instance, are closed only
	 * when no other instance built with connection settings is still open.
	 */
	public void close() throws IOException {
		//关闭资源
		for (HTable ht : htableMap.values()) {
			try {
				ht.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		
		// The class lock serializes this check-and-close with other close calls and with the
		// synchronized getInstance methods.
		synchronized (HBase1_1_2.class) {
			if (instanceMap != null) {
				instanceMap.values().remove(this);
			}
			// remove returns false for an instance that never joined open, so the && stops before
			// the shared admin and connection are touched.
			if (open.remove(this) && open.isEmpty()) {
				admin.close();
				connection.close();
			}
		}
	}
	
	//创建表  
	@SuppressWarnings("deprecation")
	public void createTable(String tableName, String ... columnFamilies){  
		try  { 
			System.out.println("start create table ......"); 
			TableName tableName1 = TableName.valueOf(tableName);
			// An existing table is left as it is, even if its column families differ from the ones
			// requested; any exception is printed, not thrown.
			if (admin.tableExists(tableName1)){  
				System.out.println(tableName+" exists.");
				return;
			}  
			HTableDescriptor tableDescriptor = new HTableDescriptor(tableName1);
			for(String cf : columnFamilies) {
				tableDescriptor.addFamily(new HColumnDescriptor(cf));
			}
            admin.createTable(tableDescriptor);  
			System.out.println("create table success.");
		}catch (Exception e) {  
			e.printStackTrace();  
		}  
	}
	
	//判断表是存在  
	public boolean existsTable(String tablename){  
		// Returns false both when the table is absent and when the admin call fails.
		try  { 
			TableName tableName = TableName.valueOf(tablename);
			if (admin.tableExists(tableName)){  
				return true;  
			}  
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;  
	}  

	//删除表   
	public boolean deleteTable(String tableName) {  
		// Returns true if the table is absent, or if it was disabled and then deleted; returns
		// false if the existence check or the disable/delete step throws. HBase only deletes a
		// disabled table, which is why disableTable runs first.
		try  { 
			if (!admin.tableExists(TableName.valueOf(tableName))) {
				return true;
			}
			try {
				TableName tableName1 = TableName.valueOf(tableName);
				admin.disableTable(tableName1);  
                admin.deleteTable(tableName1);  
				return true;
			}catch (Exception e) {  
				e.printStackTrace();  
			}  
		}catch (Exception e) {  
			e.printStackTrace();  
			return false;
		}
		
		return false;
	}

	//向表中插入一条记录，单元格值为string类型  
	public void putCell(String tableName, String rowKey, String columnFamily, String identifier, String data) throws IOException {  
		HTable table = getHTable(tableName);
		// Bytes.toBytes encodes the row key, family, qualifier and value as UTF-8.
		Put put = new Put(Bytes.toBytes(rowKey));  
		put.add(Bytes.toBytes(columnFamily), Bytes.toBytes(identifier), Bytes.toBytes(data));  
		try{  
			table.put(put); 
		}catch (Exception e) {  
			e.printStackTrace();  
			// The exception is rethrown after printing, so write failures reach the caller.
			throw e;
		}  
	}  

	public void put(String tableName, List<Put> puts) throws IOException {
		HTable table = getHTable(tableName);
		try{
			table.put(puts); 
		}catch (IOException e) {  
			e.printStackTrace();  
			throw e;
		}  
	}  

	public void putRow(String tableName, String rowKey, String columnFamily, Map<String, Object> bean) throws IOException {
		if (bean == null) {
			return;
		}
		
		HTable table = getHTable(tableName);
		List<Put> puts = new ArrayList<>();
		// Builds one Put per entry whose key and value are both non-null, all with the same row
		// key, and stores value.toString(). Example: {"age": 30, "nick": null} yields one Put
		// writing "30" to columnFamily:age.
		for (Map.Entry<String, Object> entry : bean.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (key != null && value != null) {
		        Put put = new Put(Bytes.toBytes(rowKey));  
		        put.addColumn(Bytes.toBytes(columnFamily), Bytes.toBytes(key), Bytes.toBytes(value.toString()));
		        puts.add(put);
			}
		}		
		
		table.put(puts); 
	}
	
	public void putRows(List<HBaseRow> rows) throws IOException {
		
		// Groups Puts by target table so that each table gets a single batched put. Example: rows
		// for tables A, A and B lead to two put calls, one carrying A's Puts and one carrying B's.
		Map<String, List<Put>> putsMap = new HashMap<>();
		// A null or empty list, and any row whose bean is null, produce no writes.
		if (rows != null && rows.size() > 0) {
			for (HBaseRow row : rows) {
				Map<String, Object> bean = row.bean;
				if (bean != null) {
					for (Map.Entry<String, Object> entry : bean.entrySet()) {
						String key = entry.getKey();
						Object value = entry.getValue();
						if (key != null && value != null) {
					        Put put = new Put(Bytes.toBytes(row.rowKey));  
					        put.addColumn(Bytes.toBytes(row.family), Bytes.toBytes(key), Bytes.toBytes(value.toString()));
					        List<Put> puts = putsMap.get(row.tableName);
					        if (puts == null) {
					        	puts = new ArrayList<>();
					        	putsMap.put(row.tableName, puts);
					        }
					        puts.add(put);
						}
					}		
				}
			}
		}
		
		if (putsMap.size() > 0) {
			// Tables are visited in HashMap order. An IOException from one table ends the loop,
			// and tables not yet visited are not written.
			for (String tableName : putsMap.keySet()) {
				HTable table = getHTable(tableName);  
				table.put(putsMap.get(tableName)); 
			}
		}
	}  

	/** 
	 * 根据rowkey查找一行数据 
	 * @param tableName 
	 * @param rowKey 
	 */  
	public Result getRow(String tableName, String rowKey) {  
		HTable table = getHTable(tableName);
		Get get = new Get(Bytes.toBytes(rowKey));  
		Result result = null;
		try {
			result = table.get(get);
			// An empty Result means there is no row with this key; it is returned as null.
			if (result == null || result.isEmpty()) {
				return null;
			}
		} catch (IOException e) {
			// result is still null here, so a failed read also returns null.
			e.printStackTrace();
		}
		
		return result;
	}  

	/** 
	 * 根据rowkey、列族和列名查找一列数据 
	 * @param tableName 
	 * @param rowKey 
	 * @param family 
	 * @param qualifier 
	 */  
	public String getCell(String tableName, String rowKey, String family, String qualifier) {  
		// Returns null if the row or column is absent. A null qualifier looks up the empty
		// qualifier. Value bytes are decoded with the platform default charset, while column names
		// are encoded with String.getBytes().
		HTable table = getHTable(tableName);
		Get get = new Get(Bytes.toBytes(rowKey));  
		Result result = null;
		try {
			result = table.get(get);
	
			Cell cell = null;
			if (qualifier == null) {
				cell = result.getColumnLatestCell(family.getBytes(), null);
			} else {
				cell = result.getColumnLatestCell(family.getBytes(), qualifier.getBytes());
			}	
			if (cell == null) {
				return null;
			}
			String value = new String(cell.getValueArray(), cell.getValueOffset(), cell.getValueLength());
			return value;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}  
	
	/**
	 * Any exception is turned into a null result, including the one thrown when
	 * getColumnLatestCell finds no cell for the column.
	 */
	public static String getCell(Result row, String family, String qualifier) {
		try {
			Cell cell = null;
			if (qualifier == null) {
				cell = row.getColumnLatestCell(family.getBytes(), null);
			} else {
				cell = row.getColumnLatestCell(family.getBytes(), qualifier.getBytes());
			}	
			String value = new String(cell.getValueArray(), cell.getValueOffset(), cell.getValueLength());
			return value;
		}catch (Exception e) {
			return null;
		}
	}

	/** 
	 * 删除一行记录 
	 * @param tableName 
	 * @param rowKey 
	 */  
	public void deleteRow(String tableName, String rowKey) {  
		HTable table = getHTable(tableName);
		Delete delete = new Delete(Bytes.toBytes(rowKey));  
		try {
			table.delete(delete);  
			System.out.println("delete row: " + rowKey);
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 

	public ResultScanner scanAll(String tableName) {
		HTable table = getHTable(tableName);
		Scan s = new Scan();
		// setBatch(1000) caps each Result at 1000 cells, so a row with more cells arrives split
		// over several Results. The scanner is returned open for the caller to close, or null if
		// it could not be opened.
		s.setBatch(1000);
		ResultScanner rs = null;
		try {
			rs = table.getScanner(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	/**
	 * Keys are "family:qualifier" decoded with the platform default charset, and a later cell with
	 * the same key overwrites an earlier one. On IOException the entries collected so far are
	 * returned.
	 */
	public static Map<String, Object> row2Map(Result result) {
		Map<String, Object> map = new HashMap<>();
		CellScanner cellScanner = result.cellScanner();
		try {
			while(cellScanner.advance()) {
				Cell cell = cellScanner.current();
				String cf = new String(cell.getFamilyArray(),cell.getFamilyOffset(), cell.getFamilyLength());
				String column=new String(cell.getQualifierArray(),cell.getQualifierOffset(),cell.getQualifierLength());
				String value =new String(cell.getValueArray(),cell.getValueOffset(),cell.getValueLength());
				map.put(cf + ":" + column, value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * Prints one tab-separated line per cell: row key, family:qualifier, value.
	 */
	public void print(Result result) {
		CellScanner cellScanner = result.cellScanner();
		try {
			while(cellScanner.advance()) {
				Cell cell = cellScanner.current();
				String rowKey = new String(cell.getRowArray(),cell.getRowOffset(),cell.getRowLength());
				String cf = new String(cell.getFamilyArray(),cell.getFamilyOffset(), cell.getFamilyLength());
				String column=new String(cell.getQualifierArray(),cell.getQualifierOffset(),cell.getQualifierLength());
				String value =new String(cell.getValueArray(),cell.getValueOffset(),cell.getValueLength());
				System.out.println(rowKey + "\t" + cf + ":" + column + "\t" + value); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The start row is inclusive and the end row exclusive, so ("a", "c") returns keys from "a" up
	 * to but not including "c". Exceptions propagate to the caller.
	 */
	public ResultScanner scanRange(String tableName, String startrow, String endrow) throws Exception {
		HTable table = getHTable(tableName);
		Scan s = new Scan(Bytes.toBytes(startrow), Bytes.toBytes(endrow));
		ResultScanner rs = table.getScanner(s);
		
		return rs;
	}
	
	/**
	 * Values are compared as bytes, not numbers, so "10" is less than "9". Rows that lack the
	 * column also pass, since SingleColumnValueFilter keeps them unless setFilterIfMissing(true)
	 * is set.
	 */
	public static SingleColumnValueFilter getLessFilter(String cf, String column, String value) {
		SingleColumnValueFilter filter = new SingleColumnValueFilter(Bytes.toBytes(cf),
				Bytes.toBytes(column), CompareFilter.CompareOp.LESS, Bytes.toBytes(value));
		return filter;
	}
	
	
	public static SingleColumnValueFilter getGreaterOrEqualFilter(String cf, String column, String value) {
		SingleColumnValueFilter filter = new SingleColumnValueFilter(Bytes.toBytes(cf),
				Bytes.toBytes(column), CompareFilter.CompareOp.GREATER_OR_EQUAL, Bytes.toBytes(value));
		return filter;
	}
	
	/**
	 * The prefix is encoded with String.getBytes() in the platform default charset, while the
	 * other filter helpers use Bytes.toBytes (UTF-8); the two agree for ASCII prefixes.
	 */
	public static PrefixFilter getRowKeyPrefixFilter(String rowKeyPrefix) {
		return new PrefixFilter(rowKeyPrefix.getBytes());
	}
	
	/**
	 * Keeps only cells whose qualifier exactly equals the given one, so matching rows come back
	 * without their other columns.
	 */
	public static QualifierFilter getQualifierFilter(String qualifier) {
		QualifierFilter filter = new QualifierFilter(CompareFilter.CompareOp.EQUAL,  
                new BinaryComparator(Bytes.toBytes(qualifier)));
		return filter;  
    }
	
	/**
	 * Passes rows whose value in columnFamily:qualifier starts with the given bytes; the prefix
	 * "ab" matches "abc" but not "xab".
	 */
	public static Filter getColumnPrefixFilter(String columnFamily, String qualifier, String value) {
		BinaryPrefixComparator comp = new BinaryPrefixComparator(Bytes.toBytes(value));
		SingleColumnValueFilter filter = new SingleColumnValueFilter(Bytes.toBytes(columnFamily), Bytes.toBytes(qualifier), CompareFilter.CompareOp.EQUAL, comp);
		return filter;
	}
	
	/**
	 * A null filterList scans the whole table without filtering; the scanner is returned open.
	 */
	public ResultScanner scan(String tableName, FilterList filterList) throws Exception {
		HTable table = getHTable(tableName);
		Scan s = new Scan();
		if (filterList != null) {
			s.setFilter(filterList);
		}
		ResultScanner rs = table.getScanner(s);
		
		return rs;
	}
	
	/**
	 * Uses the HTable the caller passes, not the instance cache; the scan starts at startrow
	 * inclusive and runs to the end of the table.
	 */
	public static ResultScanner scanFilter(HTable table, String startrow, Filter filter) throws Exception  {  
		Scan s = new Scan(Bytes.toBytes(startrow), filter);  
		ResultScanner rs = table.getScanner(s);  
		
		return rs;
	}  
	
	public static void main(String[] args) throws Exception {  
		// Opens one instance and closes it again; since it is the only member of open, its close
		// also shuts the shared admin and connection.
		HBase1_1_2 hbasedao = new HBase1_1_2(CB.s("zookeeper_port"), CB.s("zookeeper_quorum"));
		
		String tableName = "user_model";
        
		hbasedao.close();
	}
}
