/*
 * Wraps a Couchbase cluster for document reads, writes and N1QL queries addressed by bucket name.
 * One static cluster serves every instance, while each instance caches the buckets it has opened.
 * init builds the pool once; getInstance then borrows an instance and wraps it in a
 * ProxyInterceptor proxy that hands the object back to the pool after each call.
 * getInstance(String) instead keeps one instance per thread name. The query helpers log the
 * statement and return null when the query throws, and isAvailableQueryResult turns such a result
 * into a flag and a list of row values.
 */
package com.evvilio.util.couchbase;

import com.couchbase.client.java.Bucket;
import com.couchbase.client.java.Cluster;
import com.couchbase.client.java.CouchbaseCluster;
import com.couchbase.client.java.document.JsonDocument;
import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;
import com.couchbase.client.java.env.DefaultCouchbaseEnvironment;
import com.couchbase.client.java.query.Query;
import com.couchbase.client.java.query.QueryResult;
import com.couchbase.client.java.query.QueryRow;
import com.evvilio.util.common.LangUtil;
import com.evvilio.util.common.LogUtil;
import com.evvilio.util.common.Tuple2;
import com.evvilio.util.common.pool.ObjectPool;
import com.evvilio.util.common.proxy.ProxyInterceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Couchbase implements Serializable{
	
	private static final long serialVersionUID = -2338579194296694557L;

	/**
	 * Static, so every instance and every pool entry share it; the first String constructor call
	 * creates it.
	 */
	private static Cluster cluster = null;    

    /**
     * Per-instance cache keyed by bucket name and filled by getBucket.
     */
    private Map<String,Bucket> buckets = new HashMap<String, Bucket>();
    
    /**
     * Maps thread name to instance for getInstance(String); it is created on first use.
     */
    private static Map<String,Couchbase> instanceMap ;
    
    /**
     * ProxyInterceptor reads this field by the name "pool" through reflection after each proxied
     * call, so renaming it breaks the proxy that getInstance returns.
     */
    @SuppressWarnings("rawtypes")
	private static ObjectPool pool;
 
    /**
     * cglib's Enhancer builds the proxy subclass through this no-argument constructor, which
     * leaves the cluster untouched.
     */
    public Couchbase() {
    	
    }
    
    @SuppressWarnings("unused")
	public Couchbase(String couchbaseIps) {
    	synchronized (Couchbase.class) {
    		if (Couchbase.cluster == null) {      
                // "hostA,hostB" gives two seeds; once the cluster exists, later calls with other
                // ips reuse it.
                List<String> seedIps = Arrays.asList(couchbaseIps.split(",")); 
                // The connect timeout is in milliseconds, so 800000 is about 800 seconds. The check
                // and the assignment hold the class lock, so only one cluster is created.
                Couchbase.cluster = CouchbaseCluster.create(DefaultCouchbaseEnvironment.builder().connectTimeout(800000).build(),seedIps); 
            }
    	}
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void init(String couchbaseIps) {
    	
		// A second init keeps the existing pool, whatever ips it is given.
		if (pool == null) {
			pool = CouchbaseObjectPool.getInstance(couchbaseIps);
		}
	}
	
	public static Couchbase getInstance() throws Exception {
		if (pool == null){
			throw new RuntimeException("请先调用init方法");
		}
		// Each call on the returned proxy sends the borrowed object back to the pool when it ends,
		// and later calls borrow again.
		Couchbase obj = (Couchbase) pool.borrowObject();
		ProxyInterceptor proxyInterceptor = new ProxyInterceptor(obj);
		obj = (Couchbase) proxyInterceptor.proxy();
		return obj;
	} 
 	
	/**
	 * Caches one instance per thread name in a plain HashMap, guarded by the class lock.
	 */
	public static synchronized Couchbase getInstance(String ips) {
        if(instanceMap==null){
        	instanceMap=new HashMap<String, Couchbase>();
        }
		// Threads that share a name also share one instance.
		String threadName = Thread.currentThread().getName();
		Couchbase instance = instanceMap.get(threadName);
		if(instance == null){
			instance = new Couchbase(ips);
			instanceMap.put(threadName, instance);
		}
		return instance;
	}

    public Bucket getBucket(String bucketName){
        // A null name opens the bucket called "default".
        if(bucketName==null){
        	bucketName="default";
        }
        Bucket bucket = buckets.get(bucketName);
        if(bucket==null){
        	// Each name is opened at most once per instance and reused afterwards.
        	bucket= cluster.openBucket(bucketName);   
        	buckets.put(bucketName, bucket);
        }
    	return bucket;
    }
    
    /**
     * 不存在返回null
     * @param bucketName
     * @param id
     * @return
     */
    public JsonDocument get(String bucketName,String id){
    	Bucket bucket  = getBucket(bucketName);
        JsonDocument loaded = bucket.get(id);
        return loaded;
    }
 
	/**
	 * 当存在则更新,不存在则插入
	 * @param bucketName
	 * @param id
	 * @return
	 */
	public JsonDocument upsert(String bucketName,String id,Map<String,Object> map) {
		Bucket bucket  = getBucket(bucketName);
	    JsonObject content =JsonObject.create();
		for(Map.Entry<String,Object> en:map.entrySet()){
			String key=en.getKey();
			Object value =en.getValue();
			// JsonArray values go through the typed put; every other value goes through the Object
			// overload.
			if( value instanceof JsonArray){
				content.put(key, (JsonArray)value);
				continue;
			}
			content.put(key, value);
		}
		// Upsert replaces the whole stored document, so fields missing from map are dropped.
		JsonDocument document = JsonDocument.create(id, content);
		bucket.upsert(document);
		return document;
	}
	
	/**
	 * 插入(upsert)
	 */
	public JsonDocument insert(String bucketName,JsonDocument document) {
		Bucket bucket  = getBucket(bucketName);
	    bucket.upsert(document);
		return document;
	}
	
	/***
	 * 批量插入
	 * @param bucketName
	 * @param documents
	 */
	public  void insertBatch(String bucketName,JsonDocument[] documents){
        for (JsonDocument jd : documents) {
            // Unlike upsert, insert fails for an id that already exists; each stored result is
            // printed.
            JsonDocument r = getBucket(bucketName).insert(jd);
            System.out.println(r);
        }
	}
 
	/**
	 * 生成JsonDocument
	 * @param id
	 * @param expiry
	 * @param content
	 * @return
	 */
	public static JsonDocument create(String id, int expiry, JsonObject content){
		return JsonDocument.create(id, expiry, content);
	}
	 
    /**
     * 不存在报错
     * @param bucketName
     * @param id
     */
   	@SuppressWarnings("rawtypes")
	public void update(String bucketName,String id,Map keyValues) {
   		Bucket bucket  = getBucket(bucketName);
   		JsonDocument loaded = bucket.get(id);
        // A missing id only prints to stderr; nothing is thrown or written.
        if (loaded == null){
            System.err.println("Document not found!");
        } else {
        	// Each key is turned into a field name with toString and overwrites that field; for
        	// example loaded {a:1,b:2} updated with {b:3} becomes {a:1,b:3}.
        	for (Object keyObj : keyValues.keySet()) {
        		Object valueObj = keyValues.get(keyObj);
        		String key=keyObj.toString();
        		loaded.content().put(key, valueObj);
			}
        	bucket.upsert(loaded);
        } 
   	}
 
    /**
     * timeout (seconds)
     * @param bucketName
     * @param n1ql
     * @param timeout
     * @return
     */
    public QueryResult query(String bucketName,String n1ql,long timeout){
        Bucket bucket = getBucket(bucketName);
     	QueryResult queryResult=null;
	 	try {
			LogUtil.info(n1ql);
			// Any exception from the query is caught here, and the method then returns null.
			queryResult = bucket.query(Query.simple(n1ql), timeout, TimeUnit.SECONDS);
	 	 } catch (Exception e) {
			 System.out.println("超过了设定的timeout值,timeout设置的值为"+timeout+"s");
			 e.printStackTrace();
		  }
    	return queryResult;
    }
 
	/***
	 * 默认timeout=1s
	 */
	public QueryResult query(String bucketName,String n1ql){
		// Uses a one-second timeout.
		QueryResult queryResult = query(  bucketName, n1ql,1);
		return queryResult;
	}
	
	public void execute(String bucketName,String n1ql){
        Bucket bucket  = getBucket(bucketName);
	 	try {
			LogUtil.info(n1ql);
			// Waits up to 30 seconds, and the query result is discarded.
			bucket.query(Query.simple(n1ql),30, TimeUnit.SECONDS);
	 	 } catch (Exception e) {
			 System.out.println("超过了设定的timeout值,timeout设置的值为30s");
			 e.printStackTrace();
		  }
	}
	
    public void close(){
    	// The cluster is static, so this disconnects it for every instance and pool entry.
    	Couchbase.cluster.disconnect();
    }
    
	public static void main(String[] args) throws Exception  {
		// Prints only the current time in milliseconds.
		System.out.println(System.currentTimeMillis());
 
	} 
 
	/**
	 * 判断queryResult不为null且不为空
	 * @param result
	 * @return
	 */
	public static Tuple2<Boolean,List<JsonObject>> isAvailableQueryResult(QueryResult result) {
		// A null result or one with no rows gives (false, empty list); a result with three rows
		// gives (true, their three values).
		List<JsonObject> list=new ArrayList<>();
		if (result != null) {
	        List<QueryRow> rows = result.allRows();
			if (rows != null && !rows.isEmpty()){
				 for (QueryRow row : rows) {
					 list.add(row.value());
				}
			}
	    }
		return new Tuple2<>(list.size()>0, list);
	}
	
	/**
	 * 转义id中的反斜杠和单引号,使其可安全放入N1QL字符串字面量
	 */
	private static Set<String> escapeIds(Set<String> ids) {
		Set<String> escaped = new LinkedHashSet<>();
		for (String id : ids) {
			// "it's" becomes "it''s" and each backslash is doubled; null ids stay null, and the
			// LinkedHashSet keeps the input order.
			escaped.add(id == null ? null : id.replace("\\", "\\\\").replace("'", "''"));
		}
		return escaped;
	}

	public QueryResult queryByIds(String bucketName,Set<String> ids) {
  		 // Null or empty ids return null without running a query.
  		 if(ids!=null&&!ids.isEmpty()){
  		 	String temp = LangUtil.join(escapeIds(ids),",","'","'");
  		 	// The square brackets make the joined ids the key array after USE KEYS.
  		 	temp="["+temp+"]";
  		    String cbq=" select * from  "+bucketName+"  use keys  "+temp;
  	        LogUtil.debug(cbq);
	        // A one-second timeout applies, and a failed query gives null.
	        QueryResult queryResult = query( bucketName, cbq,1);
  		    return queryResult;
  		 }
  		return null;
 	}
	
	public QueryResult delete(String bucketName,Set<String> ids) {
  		 if(ids!=null&&!ids.isEmpty()){
  		 	Bucket bucket  = getBucket(bucketName);
  		 	String temp = LangUtil.join(escapeIds(ids),",","'","'");
  		 	temp="["+temp+"]";
  		    String cbq=" delete  from  "+bucketName+"  use keys  "+temp;
  	        LogUtil.debug(cbq);
	        // The delete runs through query, so the same one-second timeout and null-on-failure
	        // rule apply.
	        QueryResult queryResult = query( bucketName, cbq,1);
  		    return queryResult;
   		 }
  		 return null;
 	}
	
}
