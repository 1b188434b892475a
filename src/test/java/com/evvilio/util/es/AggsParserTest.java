package com.evvilio.util.es;

import static org.junit.Assert.*;

import org.junit.Test;

import com.evvilio.util.common.JsonUtil;

public class AggsParserTest {

	@Test
	public void flattensNestedBuckets() {
		String aggs = "{\"os\":{\"buckets\":[{\"key\":\"ios\",\"doc_count\":3,\"ver\":{\"buckets\":["
				+ "{\"key\":\"1\",\"doc_count\":2,\"total\":{\"value\":5.0}},{\"key\":\"2\",\"doc_count\":1,\"total\":{\"value\":1.0}}]}},"
				+ "{\"key\":\"android\",\"doc_count\":1,\"ver\":{\"buckets\":[{\"key\":\"3\",\"doc_count\":1,\"total\":{\"value\":7.0}}]}}]}}";
		assertEquals("[{\"os\":\"ios\",\"ver\":\"1\",\"total\":\"5.0\"}, {\"os\":\"ios\",\"ver\":\"2\",\"total\":\"1.0\"}, "
				+ "{\"os\":\"android\",\"ver\":\"3\",\"total\":\"7.0\"}]", AggsParser.processAggs(JsonUtil.jsonObject(aggs)).toString());
		assertTrue(AggsParser.processAggs(JsonUtil.jsonObject("{}")).isEmpty());
	}
}
