package com.evvilio.util.es;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class AggsParserTest {
	@Test
	public void flattensNestedTermsAggregationOfRealResponse() throws Exception {
		EsServer.start();
		Jest jest = Jest.getInstance(EsServer.HOST, EsServer.PORT);
		String[][] rows = { { "cn", "bj", "1" }, { "cn", "bj", "2" }, { "cn", "sh", "4" }, { "us", "ny", "8" } };
		for (int i = 0; i < rows.length; i++) {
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
