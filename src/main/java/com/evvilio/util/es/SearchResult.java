/*
 * Parses a Jest search response into a list of Hit objects plus the total count and any
 * aggregations, as used by Jest1.query. All parsing happens once in the constructor. A null
 * result, missing JSON or a missing hits section returns early, leaving hits null, total 0 and
 * aggregations null. The getters then read the cached fields, except getMaxScore, which reads the
 * raw response again.
 */
package com.evvilio.util.es;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvilio.util.common.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResult {
	private io.searchbox.core.SearchResult searchResult;
	private List<Hit> hits;
	/**
	 * Left null when the response has no aggregations object, because the exception from the
	 * missing element is swallowed.
	 */
	public JsonObject aggregations;
	public int total;

	public SearchResult(io.searchbox.core.SearchResult searchResult) {
		this.searchResult = searchResult;
		if(this.searchResult==null){
			System.out.println("searchResult is "+searchResult);
			return;
		}
		JsonObject json = this.searchResult.getJsonObject();
		if(json==null || json.isJsonNull()){
			System.out.println("searchResult.getJsonObject() is "+searchResult);
			return;
		}
		JsonElement hitsElement = this.searchResult.getJsonObject().get("hits");
		if(hitsElement==null || hitsElement.isJsonNull()){
			return;
		}
		try {
			aggregations = this.searchResult.getJsonObject().get("aggregations")
					.getAsJsonObject();
		} catch (Exception e) {
		}
		JsonObject outerHits = this.searchResult.getJsonObject().get("hits")
				.getAsJsonObject();
		if (null == outerHits || outerHits.isJsonNull()) {
			return;
		}
		// The total number of matches the server reports, which can exceed the number of hits
		// returned in this response.
		total = outerHits.get("total").getAsInt();
		JsonArray hitsArray = outerHits.get("hits").getAsJsonArray();
		if(hitsArray==null || hitsArray.isJsonNull() || hitsArray.size()==0){
			return;
		}
		
		hits = new ArrayList<Hit>();

		for (JsonElement element : hitsArray) {
			JsonObject hitJsonObject = element.getAsJsonObject();
			
			String _index = hitJsonObject.get("_index").getAsString();
			String _type = hitJsonObject.get("_type").getAsString();
			String _id = hitJsonObject.get("_id").getAsString();
			// A missing or null _score becomes 0.0.
			Double _score = 0.0;
			JsonElement scoreElement = hitJsonObject.get("_score");
			if(scoreElement!=null && !scoreElement.isJsonNull()){
				_score = scoreElement.getAsDouble();
			}
			JsonObject _source = hitJsonObject.get("_source").getAsJsonObject();
			JsonObject highlight = null;
			// highlight stays null unless the hit carries one.
			if(hitJsonObject.get("highlight")!=null){
				highlight = hitJsonObject.get("highlight").getAsJsonObject();
			}
			
			Hit h = new Hit(_index, _type, _id, _score, _source, highlight);
			hits.add(h);
		}
	}

	/**
	 * Returns a new array on each call, and an empty array rather than null.
	 */
	public Hit[] getHits() {
		if(hits!=null){
			return hits.toArray(new Hit[0]);
		}else{
			return new Hit[0];
		}
		
	}

	/**
	 * Counts only the hits parsed from this response, unlike getTotal.
	 */
	public int getCount() {
		if(hits==null){
			return 0;
		}
		return hits.size();
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Reads the raw response again instead of using cached fields. A null raw result or
	 * max_score gives 0.
	 */
	public double getMaxScore() {
		if(searchResult==null){
			return 0;
		}
		JsonElement max_score = searchResult.getJsonObject().get("hits").getAsJsonObject()
				.get("max_score");
		if(max_score!=null && !max_score.isJsonNull()){
			return max_score.getAsDouble();
		}else{
			return 0;
		}
		
	}

	/**
	 * Converts each hit's source to a map through JsonUtil.json2Map, keeping hit order; no hits
	 * give an empty list.
	 */
	public List<Map<String, Object>> hitList() {
		List list = new ArrayList();
		if (hits != null && hits.size() > 0) {
			for (Hit hit : hits) {
				list.add(JsonUtil.json2Map(hit.getSource()));
			}
		}
		return list;
	}

}
