/*
 * A small stand-in for Couchbase's N1QL query service, for the tests only: no served package
 * answers N1QL here. CouchbaseMock names its own HTTP port as the "n1ql" service in its cluster map,
 * so java-client 2.1.6 POSTs {"statement": ...} to /query there (queryEnabled/queryPort only count
 * when a node names no n1ql service), and the mock's own replies are not ones 2.1.6 can read.
 * start(mock) therefore registers this handler for "/query*" on the mock's HTTP server. It answers
 * only the two statements that com.evvilio.util.couchbase.Couchbase builds, on the mock's bucket
 * through a java-client key-value connection to the mock:
 *   select * from <bucket> use keys ['id', ...]   one row {"<bucket>": document} per id found
 *   delete from <bucket> use keys ['id', ...]     removes the ids found, no rows
 * Ids are N1QL string literals ('' and \ escapes). Any other statement gets an error reply.
 */
package stubs;

import com.couchbase.client.java.Bucket;
import com.couchbase.client.java.Cluster;
import com.couchbase.client.java.CouchbaseCluster;
import com.couchbase.client.java.document.JsonDocument;
import com.couchbase.client.java.document.json.JsonObject;
import com.couchbase.mock.CouchbaseMock;
import com.couchbase.mock.deps.org.apache.http.HttpEntityEnclosingRequest;
import com.couchbase.mock.deps.org.apache.http.HttpRequest;
import com.couchbase.mock.deps.org.apache.http.HttpResponse;
import com.couchbase.mock.deps.org.apache.http.entity.ContentType;
import com.couchbase.mock.deps.org.apache.http.entity.StringEntity;
import com.couchbase.mock.deps.org.apache.http.protocol.HttpContext;
import com.couchbase.mock.deps.org.apache.http.protocol.HttpRequestHandler;
import com.couchbase.mock.deps.org.apache.http.util.EntityUtils;
import com.couchbase.mock.httpio.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class N1qlStandIn implements HttpRequestHandler {

	private static final Pattern STATEMENT = Pattern.compile(
			"\\s*(select\\s+\\*|delete)\\s+from\\s+(\\w+)\\s+use\\s+keys\\s+\\[(.*)\\]\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern LITERAL = Pattern.compile("\\s*'((?:[^'\\\\]|''|\\\\.)*)'\\s*(,|$)", Pattern.DOTALL);

	private final Cluster cluster;

	private N1qlStandIn(Cluster cluster) {
		this.cluster = cluster;
	}

	/** Serves N1QL on the mock's HTTP port; the client reaches the mock through com.couchbase.* properties. */
	public static N1qlStandIn start(CouchbaseMock mock) throws Exception {
		N1qlStandIn standIn = new N1qlStandIn(CouchbaseCluster.create("127.0.0.1"));
		Field field = CouchbaseMock.class.getDeclaredField("httpServer");
		field.setAccessible(true);
		((HttpServer) field.get(mock)).register("/query*", standIn);
		return standIn;
	}

	public void stop() {
		cluster.disconnect();
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
		String statement = null;
		StringBuilder rows = new StringBuilder();
		try {
			String body = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity(), "UTF-8");
			statement = JsonObject.fromJson(body).getString("statement");
			Matcher m = STATEMENT.matcher(statement);
			if (!m.matches()) {
				throw new IllegalArgumentException("statement not supported by the stand-in");
			}
			boolean select = m.group(1).toLowerCase().startsWith("select");
			String name = m.group(2);
			Bucket bucket = cluster.openBucket(name);
			for (String id : ids(m.group(3))) {
				JsonDocument doc = bucket.get(id);
				if (doc == null) {
					continue;
				}
				if (select) {
					rows.append(rows.length() == 0 ? "" : ",").append(JsonObject.create().put(name, doc.content()));
				} else {
					bucket.remove(id);
				}
			}
		} catch (Exception e) {
			// Every failure here, including an unknown bucket or a bad key list, gets code 3000
			// with status 400. A real N1QL service reports a distinct code for each kind of error.
			String error = JsonObject.create().put("code", 3000).put("msg", e + " in " + statement).toString();
			reply(response, 400, "\"errors\": [" + error + "], \"status\": \"fatal\", \"metrics\": {\"errorCount\": 1}");
			return;
		}
		reply(response, 200, "\"signature\": {\"*\": \"*\"}, \"results\": [" + rows + "], \"status\": \"success\", \"metrics\": {}");
	}

	private static List<String> ids(String keys) {
		List<String> ids = new ArrayList<>();
		Matcher m = LITERAL.matcher(keys);
		int end = 0;
		while (end < keys.length() && m.find(end) && m.start() == end) {
			ids.add(m.group(1).replace("''", "'").replaceAll("\\\\(.)", "$1"));
			end = m.end();
		}
		if (end < keys.length() || ids.isEmpty()) {
			throw new IllegalArgumentException("bad key list");
		}
		return ids;
	}

	private static void reply(HttpResponse response, int status, String fields) {
		response.setStatusCode(status);
		response.setEntity(new StringEntity("{\"requestID\": \"" + java.util.UUID.randomUUID() + "\", " + fields + "}",
				ContentType.APPLICATION_JSON));
	}
}
