/*
 * Tests JsonUtil's shape checks, string-to-Gson parsing, JSON-to-map conversion with its value
 * types, defaulted field reads, and list-to-array conversion and joining.
 */
package com.evvilio.util.common;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JsonUtilTest {

	@Test
	public void parseConvertAndRead() {
		assertTrue(JsonUtil.isJsonObject("{\"a\":1}"));
		assertFalse(JsonUtil.isJsonObject("[1]"));
		assertTrue(JsonUtil.isJsonArray("[1]"));
		assertFalse(JsonUtil.isJsonArray("{"));
		// Blank input gives null instead of a parse error.
		assertNull(JsonUtil.jsonObject(" "));
		JsonObject o = JsonUtil.jsonObject("{\"n\":3,\"d\":2.5,\"s\":\"x\",\"b\":true,\"l\":[1,2],\"z\":null}");
		Map<String, Object> m = JsonUtil.json2Map(o);
		// Whole numbers come out as Long, decimals as Double, booleans as the string "true", and
		// arrays as lists of Double.
		assertEquals(3L, m.get("n"));
		assertEquals(2.5, m.get("d"));
		assertEquals("x", m.get("s"));
		assertEquals("true", m.get("b"));
		assertEquals(Arrays.asList(1.0, 2.0), m.get("l"));
		assertEquals(3, JsonUtil.getIntFromJson(o, "n", 0));
		// A JSON null counts as missing, so the default 9 is returned.
		assertEquals(9, JsonUtil.getIntFromJson(o, "z", 9));
		assertEquals("x", JsonUtil.getStringFromJson(o, "s", null));
		assertEquals("d", JsonUtil.getStringFromJson(o, "none", "d"));
		Map<String, Object> in = new HashMap<>();
		in.put("k", 1);
		assertEquals("1", JsonUtil.map2Json(in).get("k").getAsString());
		assertEquals(1, JsonUtil.toJsonObject(in).get("k").getAsInt());
		// Going through Gson's generic Map type turns the integer 1 into 1.0.
		assertEquals(1.0, JsonUtil.fromJson(JsonUtil.toJson(in), Map.class).get("k"));
	}

	@Test
	public void listsAndJoin() {
		JsonArray a = JsonUtil.list2JsonArray(LangUtil.createList(2, 3L, 1.5, "s"));
		// Integers keep their form in the array, so 3L prints as 3 and not 3.0.
		assertEquals("[2,3,1.5,\"s\"]", a.toString());
		assertEquals("2,3,1.5,s", JsonUtil.join(a, ","));
		// The third argument limits the join to the first two elements.
		assertEquals("2|3", JsonUtil.join(a, "|", 2));
		// A value that is not an array joins to "", and a null list gives an empty array.
		assertEquals("", JsonUtil.join("not an array", ","));
		assertEquals(0, JsonUtil.list2JsonArray(null).size());
		assertEquals(2, JsonUtil.jsonArray("[1,2]").size());
	}
}
