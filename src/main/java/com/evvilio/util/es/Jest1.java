/*
 * Wraps a Jest HTTP client for Elasticsearch with helpers to index, fetch, search, update, delete,
 * bulk-load, count and list distinct values. Instances come from a lazily built object pool
 * through init and getInstance(), from a per-thread cache through getInstance(ip, port), or
 * straight from the constructor. Every request method sends its request through the client field.
 * Each constructor call rewrites the static ip and port, and getInstance() falls back on them to
 * build the pool. Most methods catch IOException, print it and return null.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Jest 基本封装类
 *
 */
public class Jest1 implements Serializable {
	private static final long serialVersionUID = 8022279755412094802L;
	private static Logger logger = Logger.getLogger(Jest1.class);
	/**
	 * Shared by all instances. Each constructor call overwrites it, and getInstance() reads it
	 * when the pool has not been built yet.
	 */
	private static String ip;
	private static int port = 9200;
	/**
	 * Only the two-argument constructor sets this, and every request method uses it.
	 */
	public JestClient client;
	/**
	 * Per-thread cache filled by getInstance(ip, port) and keyed by thread name, so threads with
	 * the same name share one instance.
	 */
	public static Map<String, Jest1> jestMap;
	/**
	 * Created once by init; every pooled object is built with the address given to that first
	 * call.
	 */
	private static ObjectPool pool;

	public Jest1(String ip, int port) {
		// Writing the static fields lets getInstance() build the pool later with the most recently
		// used address.
		Jest1.ip = ip;
		Jest1.port = port;
		// Construct a new Jest client according to configuration via
		// factory
		JestClientFactory factory = new JestClientFactory();
		factory.setHttpClientConfig(
				new HttpClientConfig.Builder("http://" + ip + ":" + port).multiThreaded(true).connTimeout(100000)
						.readTimeout(100000)// change timeout to 100 seconds
						.build());
		client = factory.getObject();

	}

	/**
	 * Leaves client unset and the static address unchanged.
	 */
	public Jest1() {

	}

	/**
	 * Only the first call creates the pool. Later calls with a different ip or port are ignored,
	 * because the pool keeps its first address.
	 */
	public static synchronized void init(final String ip, final int port) {
		if (pool == null) {
			// Pooled objects are plain Jest1 instances. Validation only rejects null, and expiry
			// closes the client, printing any error instead of throwing it.
			pool = new ObjectPool<Jest1>() {
				@Override
				protected Jest1 create() {
					return new Jest1(ip, port);
				}

				@Override
				public boolean validate(Jest1 o) {
					return o != null;
				}

				@Override
				public void expire(Jest1 o) {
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
	 * Borrows a pooled instance and returns it wrapped by ProxyInterceptor, cast back to Jest1.
	 */
	public static Jest1 getInstance() throws Exception {
		if (pool == null) {
			// Without a prior init call, the pool can still be built if some constructor has
			// already set the static ip; otherwise a RuntimeException is thrown.
			if (ip != null) {
				Jest1.init(ip, port);
			} else {
				throw new RuntimeException("请先调用init方法");
			}
		}
		Jest1 j = (Jest1) pool.borrowObject();

		ProxyInterceptor proxyInterceptor = new ProxyInterceptor(j);
		j = (Jest1) proxyInterceptor.proxy();
		return j;
	}

	/**
	 * A thread that already has a cached instance gets it back whatever ip and port are passed.
	 * The method is synchronized because jestMap is a plain HashMap shared by all threads.
	 */
	public static synchronized Jest1 getInstance(String ip, int port) {
		if (jestMap == null) {
			jestMap = new HashMap<String, Jest1>();
		}
		String threadName = Thread.currentThread().getName();
		Jest1 jest = jestMap.get(threadName);
		if (jest == null) {
			jest = new Jest1(ip, port);
			jestMap.put(threadName, jest);
		}
		return jest;
	}

	/**
	 * Parses a text file of named blocks. A trimmed line ending in "=" starts a key, and the lines
	 * after it, untrimmed and each ending in "\n", form its value. Example: the lines "q1=", "
	 * {a}", "q2=", "{b}" give {"q1": "  {a}\n", "q2": "{b}\n"}. A repeated key keeps its last
	 * block.
	 */
	public static Map<String, String> read(String queryFilePath) {

		List<String> list = FileUtil.getLines(queryFilePath);
		Map<String, String> map = new HashMap<String, String>();
		String key = null;
		String segment = "";
		for (String line : list) {
			String temp = line.trim();
			// Lines that are blank or start with "//" after trimming never reach a value.
			if (temp.length() == 0 || temp.startsWith("//")) {
				continue;
			}
			// A line that is only "=" has length 1, so it is kept as content rather than starting
			// a key.
			if (temp.length() > 1 && temp.endsWith("=")) {
				// Before the first key nothing is stored and segment is not cleared, so any lines
				// above the first key become part of that key's value.
				if (key != null) {
					map.put(key, segment);
					segment = "";
				}
				// The key is cut from the trimmed line, so indentation and trailing blanks are dropped.
				key = temp.substring(0, temp.length() - 1);
				continue;
			}
			segment += line + "\n";
		}
		// Stores the last block, which no later key line flushed. If the file has no key line at
		// all, the whole text is stored under a null key.
		map.put(key, segment);
		return map;
	}

	/**
	 * Returns false when the existence request does not succeed, and also when it throws
	 * IOException, which is printed.
	 */
	public boolean existsIndex(String indexName) {
		boolean indexExists = false;
		try {
			indexExists = client.execute(new IndicesExists.Builder(indexName).build()).isSucceeded();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return indexExists;
	}

	/**
	 * Null or empty arrays add no index or type to the request. The raw Jest result is wrapped in
	 * SearchResult, which parses hits, total and aggregations.
	 */
	public SearchResult query(String[] indexNames, String[] typeNames, String query) throws IOException {
		io.searchbox.core.SearchResult result = null;
		Search.Builder searchBuilder = new Search.Builder(query);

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
		SearchResult sr = new SearchResult(result);

		return sr;
	}

	public SearchResult query(String index, String type, String query) throws IOException {
		// Index names that do not exist are dropped here, so if none exist the search is sent with
		// no index. Type names are only split.
		Set<String> indexNames = getIndexes(index);
		Set<String> typeNames = getTypes(type);
		// tmp is a zero-length array passed to toArray only to fix the element type.
		String[] tmp = new String[0];
		return query(indexNames.toArray(tmp), typeNames.toArray(tmp), query);
	}

	/**
	 * 存数据
	 *
	 * @param indexName
	 *            索引名称
	 * @param typeName
	 *            type名称
	 * @param id
	 *            存入数据的唯一标识
	 * @param object
	 *            待存入的对象
	 */
	public DocumentResult put(String indexName, String typeName, String id, Object object) {
		DocumentResult r = null;
		try {
			// A Gson JsonObject is converted to a map first; any other object goes to Jest
			// unchanged for serialization.
			object = object2Map(object);
			Index index = new Index.Builder(object).index(indexName).type(typeName).id(id).build();
			// Returns null when IOException is thrown; the exception is printed.
			r = client.execute(index);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 存数据
	 *
	 * @param indexName
	 *            索引名称
	 * @param typeName
	 *            type名称
	 * @param id
	 *            存入数据的唯一标识
	 * @param object
	 *            待存入的对象
	 * @param parameters
	 *            参数.{"parent":parent}
	 */
	public DocumentResult put(String indexName, String typeName, String id, Object object,
			Map<String, Object> parameters) {
		DocumentResult r = null;
		try {
			object = object2Map(object);
			Index index = new Index.Builder(object).index(indexName).type(typeName).id(id).setParameter(parameters)
					.build();
			r = client.execute(index);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Only JsonObject inputs are converted; everything else, including null, is returned
	 * unchanged.
	 */
	private Object object2Map(Object object) {
		if (object instanceof JsonObject) {
			return JsonUtil.json2Map((JsonObject) object);
		}
		return object;
	}

	/**
	 * 查询数据
	 *
	 * @param indexName
	 *            索引名称
	 * @param typeName
	 *            type名称
	 * @param id
	 *            存入数据的唯一标识
	 * @return
	 */
	public Hit get(String indexName, String typeName, String id) {
		Hit hit = null;
		try {
			// Fetches one document by index, type and id. On IOException the stack trace is
			// printed and null is returned.
			Get get = new Get.Builder(indexName, id).type(typeName).build();
			JestResult result = client.execute(get);
			hit = JsonUtil.fromJson(result.getJsonString(), Hit.class);
			// 单独解析 source 后重新赋值
			JsonObject source = JsonUtil.jsonObject(result.getSourceAsString());
			hit.setSource(source);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hit;
	}

	/**
	 * 查询数据
	 *
	 * @param typeName
	 *            type名称
	 * @param id
	 *            存入数据的唯一标识
	 * @return
	 * @throws IOException
	 */
	public Hit get(String typeName, String id) throws IOException {
		// Runs a search for documents whose source field "id" matches, not the _id metadata, with
		// the id embedded through JsonUtil.toJson. It returns only the first hit, or null when
		// there is none.
		String query = " {    \"query\": {      \"match\": {        \"id\": " + JsonUtil.toJson(id) + "      }    }  } ";
		SearchResult r = null;
		if (typeName == null) {
			// A null type means no type filter. Both arrays are empty, so query adds no index or
			// type.
			r = query(new String[0], new String[0], query);
		} else {
			r = query(new String[0], new String[] { typeName }, query);
		}
		Hit[] hits = r.getHits();
		// getHits never returns null, so an empty result falls through to the null return below.
		if (hits != null && hits.length > 0) {
			return hits[0];
		}
		return null;
	}

	/**
	 * 查询数据
	 *
	 * @param id
	 *            存入数据的唯一标识
	 * @return
	 * @throws IOException
	 */
	public Hit get(String id) throws IOException {
		// Same as get(null, id): a match on the id field with no index or type given.
		return get(null, id);
	}

	/**
	 * 批量查询数据
	 *
	 * @param docs
	 *            待查询的文档
	 * @return
	 */
	public List<Hit> mget(Collection<? extends Doc> docs) {
		// Any exception, not only IOException, is printed and turned into a null result. An empty
		// list means no entry was found.
		try {
			MultiGet multiGet = new MultiGet.Builder.ByDoc(docs).build();
			JestResult result = client.execute(multiGet);
			return getHitsFromMget(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 多个同一个type的查询数据
	 *
	 * @param ids
	 *            存入数据的唯一标识
	 * @return
	 */
	public List<Hit> mget(String index, String type, String... ids) {
		try {
			MultiGet.Builder.ById byId = new MultiGet.Builder.ById(index, type);
			// With null or no ids, the multi-get is built with only index and type.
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

	/**
	 * 根据复杂条件查询数据
	 *
	 * @param indexes
	 *            索引名称
	 * @param types
	 *            type名称
	 * @param fieldName
	 *            第一层属性名称
	 * @param values
	 *            具体查询的值的数组
	 * @return
	 * @throws IOException
	 */
	public Hit[] query(String[] indexes, String[] types, String fieldName, String[] values) throws IOException {
		// fieldName is placed between quotes as is, while the values go through JsonUtil.toJson.
		// Example: fieldName "tag" with values {"a","b"} gives "terms": {"tag": ["a","b"]}.
		String query = " {    \"query\": {      \"terms\": {        \"" + fieldName + "\": ${values}"
				+ "      }    }  } ";
		// The values are written as an escaped JSON array of strings to fill the terms array.
		query = query.replace("${values}", JsonUtil.toJson(values));
		// The final query text is printed to standard output before it is sent.
		System.out.println(query);
		SearchResult r = query(indexes, types, query);
		Hit[] hits = r.getHits();
		return hits;
	}

	/**
	 * Turns a multi-get response into hits. Entries of its "docs" array that lack a "found" flag
	 * are printed as warnings and skipped, and entries with found false are dropped. Found entries
	 * become a Hit with score 1 and no highlight. A null result gives an empty list.
	 */
	private List<Hit> getHitsFromMget(JestResult result) {
		List<Hit> hits = new ArrayList<Hit>();
		if (result == null) {
			return hits;
		}
		JsonObject jsonObject = result.getJsonObject();
		JsonArray array = jsonObject.get("docs").getAsJsonArray();

		if (array == null || array.isJsonNull() || array.size() == 0) {
			return hits;
		}
		for (JsonElement e : array) {

			JsonObject json = e.getAsJsonObject();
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
				Hit hit = new Hit(_index, _type, _id, 1, _source, null);

				hits.add(hit);
			}
		}
		return hits;
	}

	/**
	 * 根据id查询数据
	 *
	 * @param ids
	 *            具体查询的ID值的数组
	 * @return
	 * @throws IOException
	 */
	public Hit[] mget(String[] ids) throws IOException {
		// Unlike the other mget overloads, this runs a search: a terms query on the source field
		// "id" with no index or type. The search defaults, not the number of ids given, decide how
		// many hits come back.
		String query = " {    \"query\": {      \"terms\": {        \"id\": ${ids}" + "      }" +
				"    }  } ";
		query = query.replace("${ids}", JsonUtil.toJson(ids));
		System.out.println(query);
		SearchResult r = query(new String[0], new String[0], query);
		Hit[] hits = r.getHits();
		return hits;
	}

	/**
	 * 更新数据
	 *
	 * @param indexName
	 *            索引名称
	 * @param typeName
	 *            type名称
	 * @param id
	 *            要更新的数据的唯一标识
	 * @param script
	 *            更新script
	 * @return
	 */
	public JestResult update(String indexName, String typeName, String id, String script) {
		// The script string is sent as the whole update request body. Null is returned when
		// IOException is thrown.
		DocumentResult r = null;
		try {
			r = client
					.execute(new Update.Builder(script).index(indexName).type(typeName).id(id).build());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 删除数据
	 *
	 * @param indexName
	 *            索引名称
	 * @param typeName
	 *            type名称
	 * @param id
	 *            要删除的数据的唯一标识
	 * @return
	 */
	public DocumentResult delete(String indexName, String typeName, String id) {
		DocumentResult r = null;
		try {
			// Delete.Builder takes the id, and index and type are set after it. Null is returned
			// when IOException is thrown.
			r = client
					.execute(new Delete.Builder(id).index(indexName).type(typeName).build());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 提供map类型的批量插入. 仅使用index,type
	 *
	 * @param list
	 */
	public void bulkWithoutId(List<Object> list) {
		// Groups the items by index and type under the key "index__type" and sends one bulk
		// request per group, with that index and type as defaults. Example: two items for index
		// "a", type "t" and one for "b", "t" give two requests. No id is set on any action.
		Map<String, Bulk.Builder> builderMap = new HashMap<String, Bulk.Builder>();
		Index index = null;
		for (Object obj : list) {
			String indexName = null;
			String type = null;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				// The caller's map is changed in place and loses its _index and _type entries.
				indexName = map.get("_index").toString();
				type = map.get("_type").toString();
				map.remove("_index");
				map.remove("_type");
				index = new Index.Builder(map).build();
			} else if (obj instanceof JsonObject) {
				// As in the map branch, the JsonObject loses _index and _type, and the rest is
				// converted to a map.
				JsonObject json = (JsonObject) obj;
				indexName = json.get("_index").getAsString();
				type = json.get("_type").getAsString();
				json.remove("_index");
				json.remove("_type");
				index = new Index.Builder(JsonUtil.json2Map(json)).build();
			}
			String bulkKey = indexName + "__" + type;
			Bulk.Builder builder = builderMap.get(bulkKey);
			if (builder == null) {
				builder = new Bulk.Builder().defaultIndex(indexName).defaultType(type);
				builderMap.put(bulkKey, builder);
			}
			builder.addAction(index);

		}
		// Each group is sent separately. A failed group is printed, the remaining groups are still
		// sent, and the responses are discarded.
		for (Bulk.Builder builder : builderMap.values()) {
			try {
				client.execute(builder.build());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 提供map类型的批量插入. 仅使用index,type,id
	 *
	 * @param list
	 */
	public BulkResult bulk(List<Object> list) {
		// Each Map or JsonObject item must carry _index, _type and _id. These are stripped from
		// the caller's object and set on its Index action, and all actions go out in one bulk
		// request. Items of any other type are skipped.
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();

		for (Object obj : list) {
			String index = null;
			String type = null;
			String id = null;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				index = map.get("_index").toString();
				type = map.get("_type").toString();
				id = map.get("_id").toString();
				map.remove("_index");
				map.remove("_type");
				map.remove("_id");
				Index indexAction = new Index.Builder(map).index(index).type(type).id(id).build();
				actionList.add(indexAction);

			} else if (obj instanceof JsonObject) {
				JsonObject json = (JsonObject) obj;
				index = json.get("_index").getAsString();
				type = json.get("_type").getAsString();
				id = json.get("_id").getAsString();
				json.remove("_index");
				json.remove("_type");
				json.remove("_id");
				Index indexAction = new Index.Builder(JsonUtil.json2Map(json)).index(index).type(type).id(id).build();
				actionList.add(indexAction);
			}

		}
		BulkResult result = null;
		Bulk.Builder builder = new Bulk.Builder();

		// All actions are added in one call, in the list's order.
		builder.addAction(actionList);
		try {
			// Returns null when IOException is thrown; outcomes for each item are read from the
			// returned BulkResult.
			result = client.execute(builder.build());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * 提供map类型的批量插入. index,type,parameters 由调用方决定
	 *
	 * @param list
	 * @param index
	 * @param type
	 * @param parameters
	 *            参数.{"parent":parent}
	 */
	public BulkResult bulk(List<Object> list, String index, String type, Map<String, Object> parameters) {
		// Each item provides only _id, which is removed from the caller's object. Index, type and
		// parameters, such as a parent, come from the arguments and apply to every action in the
		// single bulk request.
		List<BulkableAction> actionList = new ArrayList<BulkableAction>();
		for (Object obj : list) {
			String id = null;
			if (obj instanceof Map) {
				Map map = (Map) obj;
				id = map.get("_id").toString();
				map.remove("_id");
				Index indexAction = new Index.Builder(map).index(index).type(type).id(id).setParameter(parameters)
						.build();
				actionList.add(indexAction);
			} else if (obj instanceof JsonObject) {
				JsonObject json = (JsonObject) obj;
				id = json.get("_id").getAsString();
				json.remove("_id");
				Index indexAction = new Index.Builder(JsonUtil.json2Map(json)).index(index).type(type).id(id)
						.setParameter(parameters).build();
				actionList.add(indexAction);
			}

		}
		BulkResult result = null;
		Bulk.Builder builder = new Bulk.Builder();

		builder.addAction(actionList);
		try {
			result = client.execute(builder.build());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * 计数
	 *
	 * @param index
	 * @param type
	 * @return
	 */
	public CountResult count(String index, String type) {
		Set<String> indexes = getIndexes(index);
		Set<String> types = getTypes(type);

		// Counts every document with a match_all query.
		String query = "{\"query\":{\"match_all\":{}}}";
		try {
			Count.Builder countBuilder = new Count.Builder().query(query);
			// Index names go through getIndexes, so only existing indices are added. When none
			// exist, the count carries no index.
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
			return null;
		}
	}

	/**
	 * Returns each distinct value of field, read from the bucket keys of a terms aggregation named
	 * "distinct" that asks for no hits and up to 10000 buckets. Returns null when no aggregations
	 * were parsed. Index names that do not exist are dropped by query.
	 */
	public Set<String> distinct(String index, String type, String field) throws IOException {
		String tag = "distinct";
		String query = "  {      \"size\": 0, " +
				"      \"aggs\": {        \"" + tag + "\": {          \"terms\": {" +
				"            \"field\": \"" + field + "\",            \"size\": 10000          }        }      }    }  ";
		SearchResult rs = query(index, type, query);
		if (rs != null && rs.aggregations != null) {
			Set<String> result = LangUtil.createSet();
			JsonArray jsonArray = rs.aggregations.get(tag).getAsJsonObject().get("buckets").getAsJsonArray();
			if (jsonArray != null && jsonArray.size() > 0) {
				for (Iterator<JsonElement> it = jsonArray.iterator(); it.hasNext();) {
					// Bucket keys are read as strings, so numeric keys come back as their text
					// form.
					String value = it.next().getAsJsonObject().get("key").getAsString();
					result.add(value);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Sends one existence request per comma-separated name. Names are trimmed, so "a, b"
	 * checks "b".
	 */
	public Set<String> getIndexes(String index) {
		Set<String> set = LangUtil.createSet();
		if (index == null || index.trim().length() == 0) {
			return set;
		}
		String[] tempArr = index.trim().split("\\s*,\\s*");
		for (String i : tempArr) {
			boolean exists = existsIndex(i);
			// Names whose check returns false, including those whose request throws, are left out,
			// so the set can be smaller than the input.
			if (exists) {
				set.add(i);
			}
		}
		return set;
	}

	/**
	 * Types are only split and trimmed, not checked against the cluster.
	 */
	public Set<String> getTypes(String type) {
		// Null or blank input gives an empty set, which the query and count methods treat as no
		// type filter.
		if (type == null || type.trim().length() == 0) {
			return LangUtil.createSet();
		}
		return LangUtil.createSet(type.trim().split("\\s*,\\s*"));
	}

	/**
	 * Shuts down the underlying client; both pools' expire hooks call this.
	 */
	public void close() {
		client.shutdownClient();
	}
}
