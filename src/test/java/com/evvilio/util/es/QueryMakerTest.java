/*
 * Builds a query from every ElasticSearchQueryMaker clause helper and parses the string back with
 * Gson to check its shape. The seven clauses sit in a bool must, which is nested in a should, and
 * makeQuery wraps that in a filtered query. With an empty second argument the filter is an empty
 * object, and "a,b" becomes the _source includes array.
 */
package com.evvilio.util.es;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.evvilio.util.common.JsonUtil;
import com.google.gson.JsonObject;

public class QueryMakerTest {

	@Test
	public void buildsParsableQuery() {
		String must = ElasticSearchQueryMaker.makeMust(Arrays.asList(ElasticSearchQueryMaker.makeBetween("age", 15, 30),
				ElasticSearchQueryMaker.makeLess("money", 5), ElasticSearchQueryMaker.makeGreater("n", 1),
				ElasticSearchQueryMaker.makeMatch("m", "x"), ElasticSearchQueryMaker.makeMustNotMatch("m", "y"),
				ElasticSearchQueryMaker.makeTerm("t", 1), ElasticSearchQueryMaker.makeExact("e", 2)));
		String should = ElasticSearchQueryMaker.makeShould(Collections.singletonList(must));
		JsonObject q = JsonUtil.jsonObject(ElasticSearchQueryMaker.makeQuery(should, "", "a,b"));
		assertEquals("[\"a\",\"b\"]", q.getAsJsonObject("_source").get("includes").toString());
		JsonObject filtered = q.getAsJsonObject("query").getAsJsonObject("filtered");
		assertEquals(0, filtered.getAsJsonObject("filter").size());
		JsonObject bool = filtered.getAsJsonObject("query").getAsJsonObject("bool").getAsJsonArray("should").get(0)
				.getAsJsonObject().getAsJsonObject("bool");
		assertEquals(7, bool.getAsJsonArray("must").size());
		// makeBetween gives a range from 15 to 30 that includes both ends, whereas makeLess sets
		// include_upper false, a strict bound.
		assertEquals("{\"age\":{\"from\":15,\"to\":30,\"include_lower\":true,\"include_upper\":true}}",
				bool.getAsJsonArray("must").get(0).getAsJsonObject().get("range").toString());
		assertFalse(bool.getAsJsonArray("must").get(1).getAsJsonObject().getAsJsonObject("range")
				.getAsJsonObject("money").get("include_upper").getAsBoolean());
		// A null clause list gives an empty string, and makeQuery without source fields leaves
		// _source out.
		assertEquals("", ElasticSearchQueryMaker.makeMust(null));
		assertFalse(JsonUtil.jsonObject(ElasticSearchQueryMaker.makeQuery(null, null)).has("_source"));
	}
}
