/*
 * Builds Elasticsearch query JSON as plain strings. Each leaf method returns a bare member such as
 * "term":{...} with no surrounding braces. Lists of leaves go to makeMust or makeShould, and
 * makeQuery wraps the result in the outer object with paging and optional source filtering. main
 * shows the whole path: a compact condition string is split into OR groups of AND conditions, each
 * condition becomes a leaf, and the groups are combined under an outer must with product and
 * experiment terms.
 */
package com.evvilio.util.es;

import com.evvilio.util.common.LangUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于生成ElasticSearch的json查询语句
 *
 */
public class ElasticSearchQueryMaker {
	
	/**
	 * function: 查询范围值在between(small,big)之间的记录</br>
	 * return: 生成一个JSON字符串</br>
	 * example: println(makeBetween("age",15,30)); 生成：</br>
	 * "range":{"age":{"from":15,"to":30,"include_lower":true,"include_upper":true}}
	 * 
	 * @param field
	 *            列名
	 * @param small
	 *            数值下限
	 * @param big
	 *            数值上限
	 * @return json字符串
	 */
	public static String makeBetween(String field, Object small, Object big) {
		// small and big are inserted through their toString without quotes, so numbers stay JSON
		// numbers; both bounds are inclusive.
		String query = " \"range\":{\"" + field + "\":" + "{\"from\":" + small
				+ "," + "\"to\":" + big + "," + "\"include_lower\":true,"
				+ "\"include_upper\":true" + "}} ";
		return query;
	}

	/**
	 * function: 查询范围值小于big的纪录</br>
	 * return: 生成一个JSON字符串</br>
	 * example: println(makeLess("money",65000)); 生产:</br>
	 * "range":{"money":{"from": null ,"to":65000,"include_lower":true,"include_upper":false}}
	 * 
	 * @param field
	 *            列名
	 * @param big
	 *            数值上限
	 * @return json字符串
	 */
	public static String makeLess(String field, Object big) {
		// from is written as null, so only the upper bound applies, and include_upper false makes
		// it a strict less-than.
		String query = " \"range\":{\"" + field + "\":" + "{\"from\": null ,"
				+ "\"to\":" + big + "," + "\"include_lower\":true,"
				+ "\"include_upper\":false" + "}} ";
		return query;
	}

	/**
	 * function: 查询范围值大于小small的纪录</br>
	 * return: 生成一个JSON字符串</br>
	 * example: println(makeGreater("age",15)); 生成:</br>
	 * "range":{"age":{"from":15,"to": null ,"include_lower":true,"include_upper":true}}
	 * 
	 * @param field
	 *            列名
	 * @param small
	 *            数值下限
	 * @return json字符串
	 */
	public static String makeGreater(String field, Object small) {
		// to is null, so the range is open above; include_lower true makes the bound inclusive, so
		// makeGreater("age",15) also matches 15.
		String query = " \"range\":{\"" + field + "\":" + "{\"from\":" + small
				+ "," + "\"to\": null ," + "\"include_lower\":true,"
				+ "\"include_upper\":true" + "}} ";
		return query;
	}

	/**
	 * function: 指定词条的查询</br>
	 * return: 生成一个JSON字符串</br>
	 * example: println(makeMatch("age",15)); 生成:</br>
	 * "match":{"<field>":{"query":"<obj>","type":"phrase"}}
	 * 
	 * @param field
	 *            列名
	 * @param obj
	 *            查询词条
	 * @return json字符串
	 */
	public static String makeMatch(String field, Object obj) {
		// The value is always quoted, so even a number is sent as a string, and type phrase asks
		// for the words in order.
		String query = " \"match\":{\"" + field + "\":" + "{\"query\":\"" + obj
				+ "\"," + "\"type\":\"phrase\"" + "}} ";
		return query;
	}
	/**
	 * function: 排除指定词条的查询</br>	 
	 * example: println(makeMustNotMatch("age",15)); 生成:</br>
	 * "bool":{"must_not":{"match":{"<field>":{"query":"<obj>","type":"phrase"}}}}
	 * @return json字符串
	 */
	public static String makeMustNotMatch(String field, Object obj) {
		String query = " \"bool\":{\"must_not\":{\"match\":{\"" + field + "\":" + "{\"query\":\"" + obj
				+ "\"," + "\"type\":\"phrase\"" + "}}}} ";
		return query;
	}

	/**
	 * query必须满足
	 */
	public static String makeMust(List<String> queries) {
		// A null or empty list yields an empty string instead of a bool clause.
		if (queries == null || queries.size() == 0)
			return "";
		String clauses = LangUtil.mkString(queries, "{", ",", "}");
		return "\"bool\":{\"must\":[" + clauses + "]}";
	}
	
	/**
	 * Mirrors makeMust with a should array; main uses it to OR together the per-group must
	 * clauses.
	 */
	public static String makeShould(List<String> queries) {
		if (queries == null || queries.size() == 0)
			return "";
		String clauses = LangUtil.mkString(queries, "{", ",", "}");
		return "\"bool\":{\"should\":[" + clauses + "]}";
	}

	/**
	 * function: 查询的最终字符串，封装了各种query或者,query集合或者多个filter。</br>
	 * return: 生成完整的JSON字符串</br>
	 * 
	 * @param subQuery
	 *            若为query则为match 若为filter则由多个filter组合而成
	 * @param filter
	 *            当有两个过滤条件时，由and连接对每两个过滤条件连接</br> 若只有一个过滤条件，则无需额外连接
	 * @param includeFieldsStr
	 *            逗号分隔的返回字段，为null时返回全部字段
	 * @return 完整的json字符串
	 */
	public static String makeQuery(String subQuery, String filter,
			String includeFieldsStr) {

		// A null subQuery or filter becomes empty, which leaves "query":{} or "filter":{} in the
		// output.
		if (subQuery == null) {
			subQuery = "";
		}
		if (filter == null) {
			filter = "";
		}

		String includeStr = "";
		// A value such as "udid,lang" is split on commas and listed under _source.includes; null
		// leaves _source out entirely.
		if (includeFieldsStr != null) {
			includeStr = "\"_source\":{\"includes\":[";
			String[] includeFields = includeFieldsStr.split(",");
			includeStr += LangUtil.mkString(includeFields, "\"", ",", "\"");
			includeStr += "]},";
		}

		// from 0 and size 10000 are fixed, so every call asks for up to 10000 hits; subQuery and
		// filter get their braces here because the leaves come without them.
		String query = "{\"from\":0,\"size\":10000," + includeStr
				+ "\"query\":{\"filtered\":{" + "\"query\":{" + subQuery
				+ "},\"filter\":{" + filter + "}" + "}}}";
		return query;

	}

	public static String makeQuery(String subQuery, String filter) {
		return makeQuery(subQuery, filter, null);
	}

	

	public static String makeExact(String field, Object value) {
		String q = "\"term\":{\"" + field + "\":\"" + value + "\"}";
		return q;
	}

	public static String makeTerm(String field, Object value) {
		String q = "\"term\":{\"" + field + "\":\"" + value + "\"}";
		return q;
	}


	public static void main(String[] args) {

		String product_id = "49";
		String productIdQuery = makeTerm("prodid", product_id);

		String experiment_id = "67213";
		String experimentIdQuery = makeTerm("expid", experiment_id);
		
		// Groups are separated by | and conditions by &; this string gives one group of three
		// conditions (mcc, imei, platform) and one of four (prodver, two create_at bounds, a
		// timestamp range).
		String segment = "mcc~~hello&imei!~new&platform==1|prodver!=1.0&create_at>1&create_at<2478575091&timestamp^1,2478575091";
		
		// String.split takes a regex, so | must be escaped or it would split between every
		// character.
		String[] subSegments = segment.split("\\|");
		
		ArrayList<String> shouldList = new ArrayList<String>();
		
		for(String subSegment : subSegments){
			ArrayList<String> mustList =new ArrayList<String>();
			for(String seg : subSegment.split("&")){
				// Operators are tested by containment in this order and the first match wins, so
				// "!=" is reached only when "==" is absent; a condition with none of the operators
				// adds nothing.
				if (seg.contains("~~")) { // 匹配比较
					String[] arr = seg.split("~~");
					String q = makeMatch(arr[0], arr[1]);
					mustList.add(q);
				} else if(seg.contains("!~")){ // 不匹配查找
					String[] arr = seg.split("!~");
					String q = makeMustNotMatch(arr[0], arr[1]);
					mustList.add(q);
				} else if (seg.contains("==")) { // 精确查找
					String[] arr = seg.split("==");
					String q = makeTerm(arr[0], arr[1]);
					mustList.add(q);
				} else if(seg.contains("!=")){ // 不等查找
					String[] arr = seg.split("!=");
					String q = makeMustNotMatch(arr[0], arr[1]);
					mustList.add(q);
				}else if (seg.contains(">")) {// 大于查找
					String[] arr = seg.split(">");
					String q = makeGreater(arr[0], arr[1]);
					mustList.add(q);
				} else if (seg.contains("<")) {// 小于查找
					String[] arr = seg.split("<");
					String q = makeLess(arr[0], arr[1]);
					mustList.add(q);
				} else if (seg.contains("^")) { // 范围查找
					// ^ is escaped because it is a regex anchor; "timestamp^1,2478575091" gives
					// field timestamp with bounds 1 and 2478575091.
					String[] fieldAndValues = seg.split("\\^");
					String[] arr = fieldAndValues[1].split(",");
					String q = makeBetween(fieldAndValues[0], arr[0], arr[1]);
					mustList.add(q);
				}					
			}
			
			
			
			String mustQueryStr = makeMust(mustList);
			shouldList.add(mustQueryStr);
		}
		
		
		String shouldQueryStr = makeShould(shouldList);
		
		
		List<String> outerMustList = new ArrayList<String>();
		outerMustList.add(productIdQuery);
		outerMustList.add(experimentIdQuery);
		outerMustList.add(shouldQueryStr);
		
		// The product and experiment terms must hold together with at least one group through the
		// should clause.
		String outerMustStr = makeMust(outerMustList);
				
		// The empty filter gives "filter":{}, and only udid and lang are returned from _source.
		String query = makeQuery(outerMustStr, "", "udid,lang");
		System.out.println(query);
		
	}

}
