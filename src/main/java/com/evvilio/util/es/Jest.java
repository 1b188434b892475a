/*
 * Wraps a Jest HTTP client for Elasticsearch with helpers to search, fetch, index, update, count,
 * distinct-aggregate and bulk-delete documents. Instances come from three places: the constructor
 * builds a client directly, getInstance(ip, port) caches one per thread name and host, and
 * getInstance() borrows from an object pool created by init and hands back a proxy around it. Host
 * and port live in static fields that every constructor call overwrites, and getInstance() reads
 * them to create the pool lazily. Many methods catch IOException, print it and return null; the
 * query, id-lookup and bulk-delete helpers throw it instead.
 */
package com.evvilio.util.es;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvilio.util.common.FileUtil;
import com.evvilio.util.common.JsonUtil;
import com.evvilio.util.common.LangUtil;
import com.evvilio.util.common.pool.ObjectPool;
import com.evvilio.util.common.proxy.ProxyInterceptor;

import io.searchbox.action.BulkableAction;
import io.searchbox.client.JestClient;
import io.searchbox.client.JestClientFactory;
import io.searchbox.client.JestResult;
import io.searchbox.client.config.HttpClientConfig;
import io.searchbox.core.Bulk;
import io.searchbox.core.BulkResult;
import io.searchbox.core.Count;
import io.searchbox.core.CountResult;
import io.searchbox.core.Delete;
import io.searchbox.core.Doc;
import io.searchbox.core.DocumentResult;
import io.searchbox.core.Get;
import io.searchbox.core.Index;
import io.searchbox.core.MultiGet;
import io.searchbox.core.Search;
import io.searchbox.core.Update;
import io.searchbox.indices.IndicesExists;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Jest implements Serializable {
	private static final long serialVersionUID = 8022279755412094802L;
	/**
	 * Static, so it is shared by all instances and set by each constructor call; init does not set
	 * it, so getInstance() works only after some instance was constructed or the pool already
	 * exists.
	 */
	private static String ip;
	private static int port = 9200;
	/**
	 * Set only by the two-argument constructor; every request method dereferences it.
	 */
	public JestClient client;
	/**
	 * Filled only by getInstance(ip, port), keyed by thread name followed by host and port.
	 */
	public static Map<String, Jest> jestMap;
	/**
	 * Created once by init; later init calls with another host leave the existing pool in place.
	 */
	private static ObjectPool pool;

	public Jest(String ip, int port) {
		Jest.ip = ip;
		Jest.port = port;
		JestClientFactory factory = new JestClientFactory();
		// Both timeouts are 100000 ms; multiThreaded lets one client be used from several threads
		// at once.
		factory.setHttpClientConfig(new HttpClientConfig.Builder("http://" + ip + ":" + port).multiThreaded(true)
				.connTimeout(100000).readTimeout(100000).build());
		client = factory.getObject();
	}

	/**
	 * Leaves client null, so any request method on such an instance fails until a client is
	 * assigned.
	 */
	public Jest() {

	}

	/**
	 * Synchronized and guarded by the null check, so concurrent first callers create one pool and
	 * the first host and port win.
	 */
	public static synchronized void init(String ip, int port) {
		if (pool == null) {
			pool = JestObjectPool.getInstance(ip, port);
		}
	}

	/**
	 * Not synchronized itself; the pool is created through init, which is. Each call borrows a new
	 * object, so callers get one pooled instance per call.
	 */
	public static Jest getInstance() throws Exception {
		if (pool == null) {
			if (ip == null) {
				// The message asks the caller to call init first; it is thrown when neither init
				// nor a constructor has run.
				throw new RuntimeException("请先调用init方法");
			} else {
				init(ip, port);
			}
		}
		// The pool must yield Jest objects or this cast throws ClassCastException.
		Jest j = (Jest) pool.borrowObject();
		ProxyInterceptor proxyInterceptor = new ProxyInterceptor(j);
		// The caller receives the proxy, not the borrowed object itself.
		j = (Jest) proxyInterceptor.proxy();
		return j;
	}

	public static synchronized Jest getInstance(String ip, int port) {
		if (jestMap == null) {
			jestMap = new HashMap<>();
		}
		// Instances are cached per thread name plus host and port, e.g. "main127.0.0.19200"; two
		// threads sharing a name share one client. The map is created lazily under the class
		// lock.
		String threadName = Thread.currentThread().getName() + ip + port;
		Jest jest = jestMap.get(threadName);
		if (jest == null) {
			jest = new Jest(ip, port);
			jestMap.put(threadName, jest);
		}

		return jest;
	}

	/**
	 * Splits a query file into named bodies: a trimmed line ending in "=" starts a key, and the
	 * lines after it, kept untrimmed with a newline each, form its body until the next key. For
	 * example "q1=", "{", "}" gives q1 mapped to "{\n}\n". A repeated key replaces the earlier
	 * body.
	 */
	public static Map<String, String> read(String queryFilePath) {
		List<String> list = FileUtil.getLines(queryFilePath);
		Map<String, String> map = new HashMap<>();
		String key = null;
		String segment = "";
		for (String line : list) {
			String temp = line.trim();
			// 跳过注释与空行
			if (temp.length() == 0 || temp.startsWith("//")) {
				continue;
			} else if (temp.length() > 1 && temp.endsWith("=")) {
				// On the first key there is nothing to store, and segment is not reset, so any
				// text before the first key line is carried into the first key's body.
				if (key != null) {
					map.put(key, segment);
					segment = "";
				}
				// The key is taken from the trimmed line minus its "="; e.g. "  q1= " gives key "q1".
				key = temp.substring(0, temp.length() - 1);
			} else {
				segment += line + '\n';
			}

		}
		// Stores the last key's body; a file with no key lines yields one entry under a null key,
		// and an empty file maps null to "".
		map.put(key, segment);
		return map;
	}

	public boolean existsIndex(String indexName) {
		boolean indexExists = false;
		try {
			// A failed request and an IOException both leave false, so callers cannot tell
			// "missing" from "unreachable".
			indexExists = client.execute(new IndicesExists.Builder(indexName).build()).isSucceeded();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return indexExists;
	}

	/**
	 * Empty or null type names add no type filter. The Jest result is wrapped in this package's
	 * SearchResult, so the return is never null.
	 */
	public SearchResult query(String[] indexNames, String[] typeNames, String query) throws IOException {
		io.searchbox.core.SearchResult result = null;

		Search.Builder searchBuilder = new Search.Builder(query);
		// With no index names the search runs over all indices.
		if (indexNames != null && indexNames.length > 0) {
			for (String indexName : indexNames) {
				searchBuilder.addIndex(indexName);
			}
		}
		if (typeNames != null && typeNames.length > 0) {
			for (String typeName : typeNames) {
				searchBuilder.addType(typeName);
			}
		}
		result = client.execute(searchBuilder.build());

		return new SearchResult(result);
	}

	public SearchResult query(String index, String type, String query) throws IOException {
		// Only names for which an index currently exists are kept; if none exist, the search runs
		// over all indices.
		Set<String> indexNames = getIndexes(index);

		Set<String> typeNames = getTypes(type);
		// An empty array is passed to toArray only to fix the element type; both sets get a
		// correctly sized array.
		String[] tmp = new String[0];
		return query(indexNames.toArray(tmp), typeNames.toArray(tmp), query);
	}

	public DocumentResult put(String indexName, String typeName, String id, Object object) {
		DocumentResult r = null;
		try {
			// A Gson JsonObject becomes a Map first; any other object is handed to Jest unchanged
			// for serialization.
			object = object2Map(object);
			Index index = new Index.Builder(object).index(indexName).type(typeName).id(id).build();
			r = client.execute(index);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return r;
	}

	public DocumentResult put(String indexName, String typeName, String id, Object object,
			Map<String, Object> parameters) {
		DocumentResult r = null;
		try {
			object = object2Map(object);
			// The parameters are sent as request parameters alongside the document.
			Index index = new Index.Builder(object).index(indexName).type(typeName).id(id).setParameter(parameters)
					.build();
			r = client.execute(index);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	private Object object2Map(Object object) {
		if (object instanceof JsonObject) {
			return JsonUtil.json2Map((JsonObject) object);
		} else {
			return object;
		}
	}

	/**
	 * 获取Hit对象
	 */
	public Hit get(String indexName, String typeName, String id) {
		Hit hit = null;
		try {
			Get get = new Get.Builder(indexName, id).type(typeName).build();

			JestResult result = client.execute(get);
			// The whole Get response is mapped onto Hit, then its source is replaced by the parsed
			// _source so it is a JsonObject.
			hit = JsonUtil.fromJson(result.getJsonString(), Hit.class);
			JsonObject source = JsonUtil.jsonObject(result.getSourceAsString());
			hit.setSource(source);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return hit;
	}

	public Hit get(String typeName, String id) throws IOException {
		// Matches on a document field named "id", not on the _id metadata; JSON-encoding the id
		// quotes and escapes it inside the query.
		String query = " {    \"query\": {      \"match\": {        \"id\": " + JsonUtil.toJson(id) + "      }    }  } ";
		SearchResult r = null;
		if (typeName == null) {
			r = query(new String[] {}, new String[] {}, query);
		} else {
			r = query(new String[] {}, new String[] { typeName }, query);
		}

		Hit[] hits = r.getHits();
		if (hits.length > 0) {
			// Only the first hit is returned; with no sort in the query that is the
			// highest-scoring match.
			return hits[0];
		}
		return null;
	}

	public Hit get(String id) throws IOException {
		// Searches every index and every type.
		return get(null, id);
	}

	/**
	 * Any exception, including an unexpected response shape in getHitsFromMget, is printed and
	 * turned into null, while a null result gives an empty list.
	 */
	public List<Hit> mget(Collection<? extends Doc> docs) {

		try {
			MultiGet multiGet = new MultiGet.Builder.ByDoc(docs).build();

			JestResult result = client.execute(multiGet);
			return getHitsFromMget(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public List<Hit> mget(String index, String type, String... ids) {
		try {
			MultiGet.Builder.ById byId = new MultiGet.Builder.ById(index, type);
			// With no ids the request is built with an empty id list.
			if (ids != null && ids.length > 0) {
				byId.addId(Arrays.asList(ids));
			}
			MultiGet multiGet = byId.build();

			JestResult result = client.execute(multiGet);
			return getHitsFromMget(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Hit[] query(String[] indexes, String[] types, String fieldName, String[] values) throws IOException {
		// The field name is inserted as-is, while values are JSON-encoded; for field "tag" and
		// values {"a","b"} the body becomes {"query":{"terms":{"tag":["a","b"]}}}. The query is
		// printed to standard output.
		String query = " {    \"query\": {      \"terms\": {        \"" + fieldName
				+ "\": ${values}      }    }  } ";
		// The values are written as an escaped JSON array of strings to form the terms array.
		query = query.replace("${values}", JsonUtil.toJson(values));
		System.out.println(query);
		// Without a size in the body Elasticsearch returns at most its default of 10 hits.
		SearchResult r = query(indexes, types, query);
		if (r == null) {
			return null;
		}
		Hit[] hits = r.getHits();
		return hits;
	}

	private List<Hit> getHitsFromMget(JestResult result) {
		List<Hit> hits = new ArrayList<>();
		if (result == null)
			return hits;
		JsonObject jsonObject = result.getJsonObject();
		// A response without "docs" makes getAsJsonArray fail here; the mget callers catch that
		// and return null.
		JsonArray array = jsonObject.get("docs").getAsJsonArray();
		if (array == null || array.isJsonNull() || array.size() == 0) {
			return hits;
		}
		for (JsonElement e : array) {
			JsonObject json = e.getAsJsonObject();
			// Entries without a usable "found" flag are logged as invalid and skipped; entries
			// with found false are skipped silently.
			if (json == null || json.isJsonNull() || json.get("found") == null || json.get("found").isJsonNull()) {
				System.out.println("WARN:" + json + "无效");
				continue;
			}
			boolean found = json.get("found").getAsBoolean();
			if (found) {

				String _index = json.get("_index").getAsString();
				String _type = json.get("_type").getAsString();
				String _id = json.get("_id").getAsString();
				JsonObject _source = json.get("_source").getAsJsonObject();
				// Score is fixed at 1.0 because a multi-get does no scoring; the last argument is
				// left null.
				Hit hit = new Hit(_index, _type, _id, 1.0, _source, null);
				hits.add(hit);
			}
		}
		return hits;
	}

	public Hit[] mget(String[] ids) throws IOException {
		// Looks up the "id" document field across all indices and types; Elasticsearch's default
		// of 10 hits caps the result unless the body sets a size.
		String query = " {    \"query\": {      \"terms\": {        \"id\": ${ids}      }    }  } ";
		query = query.replace("${ids}", JsonUtil.toJson(ids));
		System.out.println(query);
		// Index names are empty here, so the search runs over all indices.
		SearchResult r = query(new String[] {}, new String[] {}, query);
		Hit[] hits = r.getHits();
		return hits;
	}

	/**
	 * The script string is the raw update request body. The result is returned as a JestResult, or
	 * null after an IOException.
	 */
	public JestResult update(String indexName, String typeName, String id, String script) {
		DocumentResult r = null;
		try {
			r = this.client
					.execute(new Update.Builder(script).index(indexName).type(typeName).id(id).build());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return r;
	}

	public DocumentResult delete(String indexName, String typeName, String id) {
		DocumentResult r = null;
		try {
			// Returns null when the request throws IOException.
			r = this.client
					.execute(new Delete.Builder(id).index(indexName).type(typeName).build());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 批量删除
	 * 
	 * @param hits
	 * @throws IOException
	 */
	public BulkResult delete(Hit[] hits) throws IOException {
		// A null or empty array still sends one bulk request with no actions.
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();

		if (hits != null && hits.length > 0) {
			for (Hit hit : hits) {
				Delete indexAction = new Delete.Builder(hit.getId()).index(hit.getIndex())
						.type(hit.getType()).build();

				actionList.add(indexAction);
			}
		}
		Bulk.Builder builder = new Bulk.Builder();
		builder.addAction(actionList);
		return client.execute(builder.build());
	}

	/**
	 * 批量删除
	 * 
	 * @param collection
	 * @throws IOException
	 */
	public BulkResult delete(Collection<Hit> collection) throws IOException {
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();

		// Each hit supplies its own index, type and id, so one bulk request can span several
		// indices.
		for (Hit hit : collection) {
			Delete indexAction = new Delete.Builder(hit.getId()).index(hit.getIndex())
					.type(hit.getType()).build();

			actionList.add(indexAction);
		}

		Bulk.Builder builder = new Bulk.Builder();
		builder.addAction(actionList);
		return client.execute(builder.build());
	}

	/**
	 * 批量删除
	 * 
	 * @param collection
	 * @param batchSize
	 * @throws IOException
	 */
	public BulkResult delete(Collection<Hit> collection, int batchSize) throws IOException {
		// Duplicates in the input collapse in the set, so fewer deletes than input items may be
		// sent. The first failed batch's result is returned, else the last batch's; an empty
		// collection sends one empty request.
		Set<Hit> tempSet = new HashSet<>();
		BulkResult result = null;

		for (Iterator<Hit> it = collection.iterator(); it.hasNext();) {
			tempSet.add(it.next());
			// A batch is sent when the set reaches batchSize or the input runs out; with batchSize
			// 2 and items a, b, c this sends {a, b} then {c}. A batchSize of 1 or less sends each
			// item alone.
			if (tempSet.size() >= batchSize || !it.hasNext()) {

				BulkResult r = delete(tempSet);
				// Once a batch fails, the failed result stays because later results replace it
				// only while it succeeded.
				result = result == null || result.isSucceeded() ? r : result;
				// Clearing after delete has already built and executed the request lets the set be
				// reused for the next batch.
				tempSet.clear();
			}
		}
		return result != null ? result : delete(tempSet);
	}

	/**
	 * 批量删除
	 * 
	 * @param index
	 * @param type
	 * @param ids
	 * @throws IOException
	 */
	public BulkResult delete(String index, String type, Collection<String> ids) throws IOException {
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();

		// A null ids collection throws NullPointerException.
		for (String id : ids) {
			Delete indexAction = new Delete.Builder(id).index(index).type(type).build();

			actionList.add(indexAction);
		}

		Bulk.Builder builder = new Bulk.Builder();
		builder.addAction(actionList);
		return client.execute(builder.build());
	}

	/**
	 * 批量删除
	 * 
	 * @param index
	 * @param type
	 * @param ids
	 * @param batchSize
	 * @throws IOException
	 */
	public BulkResult delete(String index, String type, Collection<String> ids, int batchSize) throws IOException {
		// Same batching as the Hit version: duplicate ids collapse and the first failed batch's
		// result is returned, else the last batch's.
		Set<String> tempSet = new HashSet<>();
		BulkResult result = null;

		for (Iterator<String> it = ids.iterator(); it.hasNext();) {
			tempSet.add(it.next());
			// With batchSize 3 and five ids, requests carry three and then two ids.
			if (tempSet.size() >= batchSize || !it.hasNext()) {
				BulkResult r = delete(index, type, tempSet);
				result = result == null || result.isSucceeded() ? r : result;
				tempSet.clear();
			}
		}
		// An empty ids collection sends one request with no actions.
		return result != null ? result : delete(index, type, tempSet);
	}

	/**
	 * 无指定id的批量添加
	 * 
	 * @param list
	 *            内容为Map或JsonObject类型，数据结构应满足{"_index":"index_name",
	 *            "_type":"type_name","name":"value"}的规则.
	 */
	public void bulkWithoutId(List<Object> list) {
		// Groups documents into one bulk request per index and type pair, using them as the
		// request defaults, so Elasticsearch assigns the ids. The _index and _type entries are
		// removed from the caller's own map or JsonObject.
		Map<String, Bulk.Builder> builderMap = new HashMap<>();
		Index indexAction = null;
		for (Object obj : list) {
			String indexName = null;
			String typeName = null;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				// A missing _index or _type throws NullPointerException, which this method does
				// not catch.
				indexName = map.get("_index").toString();
				typeName = map.get("_type").toString();
				map.remove("_index");
				map.remove("_type");
				indexAction = new Index.Builder(map).build();
			} else if (obj instanceof JsonObject) {
				JsonObject json = (JsonObject) obj;
				indexName = json.get("_index").getAsString();
				typeName = json.get("_type").getAsString();
				json.remove("_index");
				json.remove("_type");
				indexAction = new Index.Builder(JsonUtil.json2Map(json)).build();
			}
			// For index "logs" and type "doc" the key is "logs__doc".
			String bulkKey = indexName + "__" + typeName;
			Bulk.Builder builder = builderMap.get(bulkKey);
			if (builder == null) {
				builder = new Bulk.Builder().defaultIndex(indexName).defaultType(typeName);
				builderMap.put(bulkKey, builder);
			}

			builder.addAction(indexAction);
		}

		// Each group is sent separately, so an IOException in one group is printed and the
		// remaining groups are still sent; results are discarded.
		for (Bulk.Builder builder : builderMap.values()) {
			try {
				client.execute(builder.build());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 批量添加
	 * 
	 * @param list
	 *            内容为Map或JsonObject类型，数据结构应满足{"_index":"index_name",
	 *            "_type":"type_name","_id":"unique_id","name":"value"}的规则.
	 */
	public BulkResult bulk(List<Object> list) {
		// All documents go in one bulk request; each element must carry _index, _type and _id,
		// which are removed from the caller's object. Elements that are neither Map nor JsonObject
		// are skipped. Returns null after an IOException.
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();
		for (Object obj : list) {
			String index = null;
			String type = null;
			String id = null;

			Index indexAction;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				index = map.get("_index").toString();
				type = map.get("_type").toString();
				id = map.get("_id").toString();
				map.remove("_index");
				map.remove("_type");
				map.remove("_id");

				indexAction = new Index.Builder(map).index(index).type(type).id(id).build();
				actionList.add(indexAction);
			} else if (obj instanceof JsonObject) {
				JsonObject json = (JsonObject) obj;
				index = json.get("_index").getAsString();
				type = json.get("_type").getAsString();
				id = json.get("_id").getAsString();
				json.remove("_index");
				json.remove("_type");
				json.remove("_id");

				indexAction = new Index.Builder(JsonUtil.json2Map(json)).index(index).type(type).id(id).build();
				actionList.add(indexAction);
			}

		}
		Bulk.Builder builder = new Bulk.Builder();
		builder.addAction(actionList);
		try {
			BulkResult result = client.execute(builder.build());
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 批量添加
	 * 
	 * @param list
	 *            内容为Map或JsonObject类型，每条需带"_id"。
	 *            注意，这里的 parameters 与方法{@link #bulk(List)} 中list的内容互斥， 即 bulk(list)
	 *            中list的内容包含了索引 类型 id,此方法的内容中 的parameters不能有索引 类型 id
	 */
	public BulkResult bulk(List<Object> list, String index, String type, Map<String, Object> parameters) {
		// Every document goes to the given index and type with the same request parameters; only
		// _id is read from, and removed from, each element.
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();
		for (Object obj : list) {
			Index indexAction;
			String id = null;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				id = map.get("_id").toString();
				map.remove("_id");
				indexAction = new Index.Builder(map).index(index).type(type).id(id).setParameter(parameters).build();
				actionList.add(indexAction);
			} else if (obj instanceof JsonObject) {
				JsonObject json = (JsonObject) obj;
				id = json.get("_id").getAsString();
				json.remove("_id");
				indexAction = new Index.Builder(JsonUtil.json2Map(json)).index(index).type(type).id(id)
						.setParameter(parameters).build();
				actionList.add(indexAction);
			}

		}
		Bulk.Builder builder = new Bulk.Builder();
		builder.addAction(actionList);
		try {
			BulkResult result = client.execute(builder.build());
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts with a match_all query. Index names that do not exist are dropped, and when none
	 * remain the count covers all indices. Returns null after an IOException.
	 */
	public CountResult count(String index, String type) {
		Set<String> indexes = getIndexes(index);
		Set<String> types = getTypes(type);
		String query = "{\"query\":{\"match_all\":{}}}";
		try {
			Count.Builder countBuilder = new Count.Builder().query(query);
			if (indexes != null && indexes.size() != 0) {
				countBuilder = countBuilder.addIndex(indexes);
			}
			if (types != null && types.size() != 0) {
				countBuilder = countBuilder.addType(types);
			}
			CountResult result = client.execute(countBuilder.build());

			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 在ES中去重
	 */
	public Set<String> distinct(String index, String type, String field) throws IOException {
		// Runs a terms aggregation named "distinct" with size 0, so no hits are returned and at
		// most 10000 distinct values come back. The field name is inserted into the JSON as-is.
		String tag = "distinct";
		String query = "" + "  {" + "      \"size\": 0, "
				+ "      \"aggs\": {"
				+ "        \"" + tag
				+ "\": {" + "          \"terms\": {" + "            \"field\": \"" + field + "\","
				+ "            \"size\": 10000" + "          }" + "        }"
				+ "      }" + "    }  " + "";
		// Goes through the string query overload, so nonexistent index names are dropped before
		// searching.
		SearchResult rs = query(index, type, query);
		// Null when the response carries no aggregations.
		if (rs == null || rs.aggregations == null) {
			return null;
		}
		Set<String> result = LangUtil.createSet();
		JsonArray jsonArray = rs.aggregations.get(tag).getAsJsonObject().get("buckets").getAsJsonArray();
		if (jsonArray != null && jsonArray.size() > 0) {
			for (Iterator<JsonElement> it = jsonArray.iterator(); it.hasNext();) {
				// Bucket keys are read as strings, so numeric keys come back in their string form.
				String value = it.next().getAsJsonObject().get("key").getAsString();
				result.add(value);
			}
		}

		return result;
	}

	public Set<String> getIndexes(String index) {
		Set<String> set = LangUtil.createSet();
		// An empty set here makes query and count search every index.
		if (index == null || index.trim().length() == 0) {
			return set;
		}
		// Names are split on commas and trimmed, so "a, b" checks "b"; each name costs one
		// existence request.
		String[] tempArr = index.trim().split("\\s*,\\s*");
		boolean exists;
		for (String i : tempArr) {
			exists = existsIndex(i);
			if (exists) {
				set.add(i);
			}
		}

		return set;
	}

	public Set<String> getTypes(String type) {
		if (type == null || type.trim().length() == 0) {
			return LangUtil.createSet();
		}
		// Types are not checked against the cluster, only split on commas and trimmed.
		return LangUtil.createSet(type.trim().split("\\s*,\\s*"));
	}

	public void close() {
		// The jestMap entry is not removed, so getInstance(ip, port) from the same thread name
		// afterwards returns this same instance.
		this.client.shutdownClient();
	}
}
