/*
 * Checks that AggsParser.processAggs flattens a nested terms aggregation into one row per leaf
 * bucket, first on hand-written JSON and then on a live Elasticsearch response. Each row maps
 * every aggregation name on the path to its bucket key, and the leaf metric to its value as a
 * string; doc_count is not copied.
 */
package com.evvilio.util.es;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

import com.evvilio.util.common.JsonUtil;

public class AggsParserTest {

	@Test
	public void flattensNestedBuckets() {
		// Two bucket levels, os and then ver, with a metric named total under each ver bucket, so
		// the expected result has three rows: two for ios and one for android.
		String aggs = "{\"os\":{\"buckets\":[{\"key\":\"ios\",\"doc_count\":3,\"ver\":{\"buckets\":["
				+ "{\"key\":\"1\",\"doc_count\":2,\"total\":{\"value\":5.0}},{\"key\":\"2\",\"doc_count\":1,\"total\":{\"value\":1.0}}]}},"
				+ "{\"key\":\"android\",\"doc_count\":1,\"ver\":{\"buckets\":[{\"key\":\"3\",\"doc_count\":1,\"total\":{\"value\":7.0}}]}}]}}";
		assertEquals("[{\"os\":\"ios\",\"ver\":\"1\",\"total\":\"5.0\"}, {\"os\":\"ios\",\"ver\":\"2\",\"total\":\"1.0\"}, "
				+ "{\"os\":\"android\",\"ver\":\"3\",\"total\":\"7.0\"}]", AggsParser.processAggs(JsonUtil.jsonObject(aggs)).toString());
		// An object with no bucketed aggregation gives an empty list, and a bucket with no
		// sub-aggregation yields a row holding only its own key.
		assertTrue(AggsParser.processAggs(JsonUtil.jsonObject("{}")).isEmpty());
		assertEquals("[{\"os\":\"ios\"}]", AggsParser.processAggs(
				JsonUtil.jsonObject("{\"os\":{\"buckets\":[{\"key\":\"ios\",\"doc_count\":3}]}}")).toString());
	}

	@Test
	public void flattensNestedTermsAggregationOfRealResponse() throws Exception {
		EsServer.start();
		Jest jest = Jest.getInstance(EsServer.HOST, EsServer.PORT);
		// The sums per country and city are cn/bj 1+2=3, cn/sh 4 and us/ny 8, which appear in the
		// expected rows as 3.0, 4.0 and 8.0.
		String[][] rows = { { "cn", "bj", "1" }, { "cn", "bj", "2" }, { "cn", "sh", "4" }, { "us", "ny", "8" } };
		for (int i = 0; i < rows.length; i++) {
			// refresh=true on each put makes the document searchable before the aggregation query
			// runs.
			jest.put("jt_aggs", "d", "" + i, JestTest.doc("country", rows[i][0], "city", rows[i][1], "n",
					Integer.valueOf(rows[i][2])), Collections.<String, Object>singletonMap("refresh", true));
		}
		String q = "{\"size\":0,\"aggs\":{\"country\":{\"terms\":{\"field\":\"country\"},\"aggs\":{\"city\":"
				+ "{\"terms\":{\"field\":\"city\"},\"aggs\":{\"total\":{\"sum\":{\"field\":\"n\"}}}}}}}}";
		assertEquals("[{\"country\":\"cn\",\"city\":\"bj\",\"total\":\"3.0\"}, {\"country\":\"cn\",\"city\":\"sh\","
				+ "\"total\":\"4.0\"}, {\"country\":\"us\",\"city\":\"ny\",\"total\":\"8.0\"}]",
				AggsParser.processAggs(jest.query("jt_aggs", "d", q).aggregations).toString());
	}
}
