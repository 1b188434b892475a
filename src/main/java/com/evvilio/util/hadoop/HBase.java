/*
 * Wraps an HBase client in which each instance points a Configuration at a ZooKeeper quorum, opens
 * an admin handle for creating, checking and dropping tables, and caches one HTable per table name
 * for puts, gets, deletes and scans. Instances come three ways: direct construction, a static pool
 * that init must fill before the no-argument getInstance can borrow from it, or a synchronized map
 * keyed by thread name. Static helpers build filters that callers pass to scan or scanFilter, and
 * row2Map and the static getCell read values out of a Result. Most failures are printed and turned
 * into null or false, while the put methods rethrow.
 */
package com.evvilio.util.hadoop;

import com.evvilio.util.common.CB;
import com.evvilio.util.common.pool.ObjectPool;
import com.evvilio.util.common.proxy.ProxyInterceptor;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellScanner;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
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
 * HBase操作接口类.
 */
public class HBase implements Serializable {
    /**
     * Stays null when the HBaseAdmin constructor throws or the no-argument constructor is used,
     * and then createTable, existsTable and deleteTable fail on their first admin call.
     */
    private HBaseAdmin admin;
    private Configuration conf;
    //自己取的表名
    private Map<String, HTable> htableMap = new HashMap<String, HTable>();
    /**
     * Created lazily inside the synchronized getInstance overloads and keyed by thread name, so
     * two threads that share a name also share one instance.
     */
    private static Map<String, HBase> instanceMap;
    /**
     * Set once by init and never reset; the no-argument getInstance refuses to run while it is
     * null.
     */
    private static ObjectPool pool;

    /**
     * 构造函数.
     * 
     * @param zookeeper_port
     * @param hbase_zookeeper_quorum
     */
    public HBase(String zookeeper_port, String hbase_zookeeper_quorum) {
        /* zookeeper configuration options */
        this.conf = HBaseConfiguration.create();
        // These two keys are what the client uses to find the cluster through ZooKeeper.
        conf.set("hbase.zookeeper.property.clientPort", zookeeper_port);
        conf.set("hbase.zookeeper.quorum", hbase_zookeeper_quorum);
        try {
            // If this throws, admin stays null but conf is already filled in, so getHTable and the
            // data methods can still work.
            admin = new HBaseAdmin(conf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造函数.
     * 
     * @param zookeeper_port
     * @param hbase_zookeeper_quorum
     * @param zookeeper_znode_parent
     */
    public HBase(String zookeeper_port, String hbase_zookeeper_quorum, String zookeeper_znode_parent) {
        /* zookeeper configuration options */
        this.conf = HBaseConfiguration.create();
        conf.set("hbase.zookeeper.property.clientPort", zookeeper_port);
        conf.set("hbase.zookeeper.quorum", hbase_zookeeper_quorum);
        // Needed when the cluster registers under a parent znode other than the client default.
        conf.set("zookeeper.znode.parent", zookeeper_znode_parent);
        try {
            admin = new HBaseAdmin(conf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves conf and admin null; only print and the static helpers need neither.
     */
    public HBase() {
        
    }

    /**
     * Not synchronized, and only the first call's arguments are used; a later call with another
     * quorum is ignored while pool is set.
     */
    public static void init(String zookeeper_port, String hbase_zookeeper_quorum) {
        if (pool == null) {
            pool = HBaseObjectPool.getInstance(zookeeper_port, hbase_zookeeper_quorum);
        }
    }

    /**
     * 获取静态实例.
     * 
     * @return HBase
     * @throws Exception 
     */
    public static HBase getInstance() throws Exception {
        // init must be called before this, whatever thread calls it.
        if (pool == null) {
            throw new RuntimeException("请先调用init方法");
        }
        HBase obj = (HBase)pool.borrowObject();
        // The borrowed object is wrapped, and the caller gets what proxy() returns cast to HBase
        // rather than the borrowed object itself; nothing here gives it back to the pool.
        ProxyInterceptor proxyInterceptor = new ProxyInterceptor(obj);
        obj = (HBase)proxyInterceptor.proxy();
        return obj;
    }
    /**
     * 获取实例.
     * 
     * @param zookeeper_port
     * @param hbase_zookeeper_quorum
     * @return HBase
     */
    public static synchronized HBase getInstance(String zookeeper_port, String hbase_zookeeper_quorum) {
        if (instanceMap == null) {
            instanceMap = new HashMap<String, HBase>();
        }
        // The arguments only matter on a thread name's first call: if thread "worker-1" first asks
        // with port 2181 and later with 2182, both calls return the 2181 instance.
        String threadName = Thread.currentThread().getName();
        HBase instance = instanceMap.get(threadName);
        if (instance == null) {
            instance = new HBase(zookeeper_port, hbase_zookeeper_quorum);
            instanceMap.put(threadName, instance);
        }
        return instance;
    }

    /**
     * 获取实例.
     * 
     * @param zookeeper_port
     * @param hbase_zookeeper_quorum
     * @param zookeeper_znode_parent
     * @return HBase
     */
    public static synchronized HBase getInstance(String zookeeper_port, String hbase_zookeeper_quorum,
            String zookeeper_znode_parent) {
        if (instanceMap == null) {
            instanceMap = new HashMap<String, HBase>();
        }
        String threadName = Thread.currentThread().getName();
        // Shares instanceMap with the two-argument overload, so a thread that already got an
        // instance there receives it here and zookeeper_znode_parent is ignored.
        HBase instance = instanceMap.get(threadName);
        if (instance == null) {
            instance = new HBase(zookeeper_port, hbase_zookeeper_quorum, zookeeper_znode_parent);
            instanceMap.put(threadName, instance);
        }
        return instance;
    }

    /**
     * 获取HTable.
     * 
     * @param tableName
     * @return HTable
     */
    private HTable getHTable(String tableName) {
        // Entries live for the object's lifetime; if the HTable constructor throws, null is
        // returned and nothing is cached, so the next call tries again, while callers use the
        // result without a null check.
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
     * 关闭连接.
     */
    public void close() {
        // A failure on one table is printed and the loop goes on to the rest; the map is not
        // cleared.
        for (HTable ht : htableMap.values()) {
            try {
                ht.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新建表.
     * 
     * @param tableName
     * @param columnFamilies
     */
    public void createTable(String tableName, String... columnFamilies) {
        try {
            System.out.println("start create table ......");
            // An existing table is only reported; admin.createTable still runs and its exception
            // is caught below, so the caller never learns whether creation worked.
            if (admin.tableExists(tableName)) {
                System.out.println(tableName + " exists.");
            }
            HTableDescriptor tableDescriptor = new HTableDescriptor(TableName.valueOf(tableName));
            // With no families given the descriptor is built without any, and the creation outcome
            // is left to admin.createTable.
            for (String cf : columnFamilies) {
                tableDescriptor.addFamily(new HColumnDescriptor(cf));
            }
            admin.createTable(tableDescriptor);
            System.out.println("create table success.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断表是否存在.
     * 
     * @param tablename
     * @return true or false
     */
    public boolean existsTable(String tablename) {
        try {
            // false covers both a missing table and a failed check, so it does not prove the table
            // is absent.
            return admin.tableExists(tablename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除表.
     * 
     * @param tableName
     */
    public boolean deleteTable(String tableName) {
        try {
            // A table that does not exist counts as deleted and returns true. If the existence
            // check, disable or delete throws, the method returns false.
            if (!admin.tableExists(tableName)) {
                return true;
            }
            try {
                // HBase only deletes a disabled table, so disabling must come first.
                admin.disableTable(tableName);
                admin.deleteTable(tableName);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 插入或者更新单行指定列数据.
     * 
     * @param tableName
     * @param rowKey
     * @param columnFamily
     * @param identifier 列标识
     * @param data
     * @throws IOException
     */
    public void putCell(String tableName, String rowKey, String columnFamily, String identifier, String data) throws IOException {
        HTable table = getHTable(tableName);

        // Bytes.toBytes encodes the string as UTF-8.
        Put put = new Put(Bytes.toBytes(rowKey));
        // Writing again to the same row, family and identifier adds a newer version, which reads
        // then return as the latest value.
        put.add(Bytes.toBytes(columnFamily), Bytes.toBytes(identifier), Bytes.toBytes(data));
        try {
            table.put(put);
        } catch (Exception e) {
            e.printStackTrace();
            // Printed and then rethrown, so callers still see the failure.
            throw e;
        }
    }

    /**
     * 批量插入.
     * 
     * @param tableName
     * @param puts
     * @throws IOException
     */
    public void put(String tableName, List<Put> puts) throws IOException {
        HTable table = getHTable(tableName);
        try {
            // All puts go out through one call, but the whole list targets the single table named.
            table.put(puts);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 插入或者更新单行数据.
     * 
     * @param tableName
     * @param rowKey
     * @param columnFamily
     * @param bean
     * @throws IOException
     */
    public void putRow(String tableName, String rowKey, String columnFamily, Map<String, Object> bean) throws IOException {
        if (bean != null) {
            HTable table = getHTable(tableName);
            // Each entry is sent as its own Put, one round trip per column, and an entry with a
            // null key or value is skipped. A failure on one column is printed and thrown, so the
            // columns written before it stay and the row can end up partly updated.
            for (Map.Entry<String, Object> entry : bean.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    Put put = new Put(Bytes.toBytes(rowKey));
                    // Values are stored as their toString text, so an Integer 42 is stored as the
                    // two bytes of "42", not as a four-byte int.
                    put.add(Bytes.toBytes(columnFamily), Bytes.toBytes(key), Bytes.toBytes(value.toString()));
                    try {
                        table.put(put);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * 获取整行（ 所有信息）.
     * 
     * @param tableName
     * @param rowKey
     * @return 查询对象, 行不存在时为null
     */
    public Result getRow(String tableName, String rowKey) {
        HTable table = getHTable(tableName);
        // A Get with no columns named fetches every family and column of the row.
        Get get = new Get(Bytes.toBytes(rowKey));
        Result result = null;
        try {
            result = table.get(get);
            // An empty result is mapped to null, and null is also returned when get throws, since
            // result is still null then.
            if (result == null || result.isEmpty()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取某一列数据.
     * 
     * @param tableName
     * @param rowKey
     * @param family
     * @param qualifier
     * @return
     */
    public String getCell(String tableName, String rowKey, String family, String qualifier) {
        HTable table = getHTable(tableName);

        // The whole row is fetched and one cell picked from it on the client side.
        Get get = new Get(Bytes.toBytes(rowKey));
        Result result = null;
        try {
            result = table.get(get);
            Cell cell = null;
            if (qualifier == null) {
                // A null qualifier asks for the cell whose qualifier is empty within the family.
                cell = result.getColumnLatestCell(family.getBytes(), null); 
            } else {
                // String.getBytes uses the platform charset, while writes here use Bytes.toBytes
                // (UTF-8); for ASCII names the bytes are the same.
                cell = result.getColumnLatestCell(family.getBytes(), qualifier.getBytes()); 
            }
            if (cell == null) {
                return null;
            }
            // The value bytes are decoded with the platform charset.
            String value = new String(cell.getValueArray(), cell.getValueOffset(), cell.getValueLength());  
            return value;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取某一列数据.
     * 
     * @param row
     * @param family
     * @param qualifier
     * @return
     */
    public static String getCell(Result row, String family, String qualifier) {
        // Any exception, including a NullPointerException when the row has no such cell, is
        // swallowed and null returned, so a missing cell and a failed read look the same.
        try {
            Cell cell = null;
            if (qualifier == null) {
                cell = row.getColumnLatestCell(family.getBytes(), null); 
            } else {
                cell = row.getColumnLatestCell(family.getBytes(), qualifier.getBytes()); 
            }
            String value = new String(cell.getValueArray(), cell.getValueOffset(), cell.getValueLength());  
            return value;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 删除行.
     * 
     * @param tableName
     * @param rowKey
     */
    public void deleteRow(String tableName, String rowKey) {
        HTable table = getHTable(tableName);
        // A Delete with only a row key removes every family and column of that row.
        Delete delete = new Delete(Bytes.toBytes(rowKey));
        try {
            table.delete(delete);
            // Reached only when the delete did not throw.
            System.out.println("delete row: " + rowKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 遍历查询hbase表
    public ResultScanner scanAll(String tableName) {
        HTable table = getHTable(tableName);
        Scan s = new Scan();
        // setBatch caps the cells in each Result, so a row holding 2500 cells comes back as three
        // Results of 1000, 1000 and 500 cells; callers must not assume one Result per row.
        s.setBatch(1000); // 每批处理条数
        ResultScanner rs = null;
        try {
            rs = table.getScanner(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null if the scanner could not be opened; otherwise the caller owns the scanner and
        // closes it.
        return rs;
    }
    
    /**
     * Builds one entry per cell with key "family:qualifier", e.g. family "info" and column "age"
     * give "info:age"; if the Result carries several versions of one column, the one reached last
     * stays.
     */
    public static Map<String, Object> row2Map(Result result) {
        Map<String, Object> map = new HashMap<String, Object>();
        CellScanner cellScanner = result.cellScanner();
        try {
            while (cellScanner.advance()) {
                Cell cell = cellScanner.current();
                String cf = new String(cell.getFamilyArray(), cell.getFamilyOffset(), cell.getFamilyLength());
                String column = new String(cell.getQualifierArray(), cell.getQualifierOffset(), cell.getQualifierLength());
                // Family, qualifier and value are decoded with the platform charset.
                String value = new String(cell.getValueArray(), cell.getValueOffset(), cell.getValueLength());
                map.put(cf + ":" + column, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
    
    /**
     * Prints one tab-separated line per cell with row key, family:qualifier and value.
     */
    public void print(Result result) {
        CellScanner cellScanner = result.cellScanner();
        try {
            while (cellScanner.advance()) {
                Cell cell = cellScanner.current();
                String rowKey = new String(cell.getRowArray(), cell.getRowOffset(), 
                     cell.getRowLength());
                String cf = new String(cell.getFamilyArray(), cell.getFamilyOffset(), cell.getFamilyLength());
                String column = new String(cell.getQualifierArray(), cell.getQualifierOffset(), cell.getQualifierLength());
                String value = new String(cell.getValueArray(), cell.getValueOffset(), cell.getValueLength());
                System.out.println(rowKey + "\t" + cf + ":" + column + "\t" + value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public ResultScanner scanRange(String tableName, String startrow, String endrow) throws Exception {
        HTable table = getHTable(tableName);
        // The start row is inclusive and the end row exclusive: from "a" to "c" returns rows "a"
        // and "b1" but not "c".
        Scan s = new Scan(Bytes.toBytes(startrow), Bytes.toBytes(endrow));
        ResultScanner rs = table.getScanner(s);
        return rs;
    }
    
    /**
     * Comparison is on raw bytes, so with text numbers "10" counts as less than "9"; by default
     * rows that lack the column are not filtered out.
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
     * Keeps only rows whose key starts with these bytes, encoded with the platform charset.
     */
    public static PrefixFilter getRowKeyPrefixFilter(String rowKeyPrefix) {
        return new PrefixFilter(rowKeyPrefix.getBytes());
    }
    
    public static QualifierFilter getQualifierFilter(String qualifier) {
        // Keeps only cells whose qualifier equals this one exactly; the other cells of each row
        // are dropped from the Result.
        QualifierFilter filter = new QualifierFilter(CompareFilter.CompareOp.EQUAL, 
                new BinaryComparator(Bytes.toBytes(qualifier)));  
        return filter;
    }
    
    /**
     * 查询某列值以某前缀开头的数据.
     * 
     * @param columnFamily 列簇
     * @param qualifier 列标识(如uid)
     * @param value 值前缀
     * @return
     */
    public static Filter getColumnPrefixFilter(String columnFamily, String qualifier, String value) {
         // EQUAL against a prefix comparator matches values that start with the prefix, so prefix
         // "ab" matches "abc" but not "xab".
         BinaryPrefixComparator comp = new BinaryPrefixComparator(Bytes.toBytes(value));  
         SingleColumnValueFilter filter = new SingleColumnValueFilter(Bytes.toBytes(columnFamily), 
                 Bytes.toBytes(qualifier), CompareFilter.CompareOp.EQUAL, comp);  
        return filter;
    }
    
    public ResultScanner scan(String tableName, FilterList filterList) throws Exception {
        HTable table = getHTable(tableName);
        Scan s = new Scan();
        // A null list gives an unfiltered scan of the whole table.
        if (filterList != null) {
            s.setFilter(filterList);
        }
        ResultScanner rs = table.getScanner(s);
        return rs;
    }
    
    /**
     * 过滤查询.
     * 
     * @param table
     * @param startrow 起始行
     * @param filter 过滤条件
     * @return
     * @throws Exception
     */
    public static ResultScanner scanFilter(HTable table, String startrow, Filter filter) throws Exception {
        // There is no stop row, so the scan runs from startrow to the end of the table with the
        // filter applied.
        Scan s = new Scan(Bytes.toBytes(startrow), filter);
        ResultScanner rs = table.getScanner(s);
        return rs;
    }
    
    public static void main(String[] args) throws Exception {
        // Builds one instance from two values read through CB.s and closes it; no table has been
        // opened, so close has nothing to release.
        HBase hbasedao = new HBase(CB.s("zookeeper_port"), CB.s("zookeeper_quorum"));
        String tableName = "user_model";
        hbasedao.close();
    }
    
    
}
