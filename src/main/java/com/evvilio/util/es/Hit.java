/*
 * Holds one Elasticsearch hit as read from a response, with fields named after the response keys,
 * and turns it back into JSON, a Map or a string. Its highlight object maps each field to an array
 * of fragments; the two highlight methods scan those fragments with one shared pattern for text
 * wrapped in em tags.
 */
package com.evvilio.util.es;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvilio.util.common.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Hit {

	private String _index;
	private String _type;
	private String _id;

	private double _score;
	private JsonObject _source;

	private JsonObject highlight;
	private boolean found;
	private int _version;

	/**
	 * The lazy .*? stops at the first closing tag, so "<em>a</em> and <em>b</em>" yields a and b
	 * separately; transient keeps the pattern out of serialization.
	 */
	private transient Pattern highlightPattern = Pattern.compile("<em>(.*?)</em>");

	public Hit() {
	}

	public Hit(String _index, String _type, String _id, double _score,
			JsonObject _source, JsonObject highlight) {
		super();
		this._index = _index;
		this._type = _type;
		this._id = _id;
		this._score = _score;
		this._source = _source;
		this.highlight = highlight;
	}

	public String getIndex() {
		return _index;
	}

	public String getType() {
		return _type;
	}

	public String getId() {
		return _id;
	}

	public double getScore() {
		return _score;
	}

	public JsonObject getSource() {
		return _source;
	}

	public void setIndex(String _index) {
		this._index = _index;
	}

	public void setType(String _type) {
		this._type = _type;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setScore(double _score) {
		this._score = _score;
	}

	public void setSource(JsonObject _source) {
		this._source = _source;
	}
	

	public JsonObject getHighlight() {
		return highlight;
	}

	public void setHighlight(JsonObject highlight) {
		this.highlight = highlight;
	}

	public boolean isFound() {
		return found;
	}

	public void setFound(boolean found) {
		this.found = found;
	}

	public int get_version() {
		return _version;
	}

	public void set_version(int _version) {
		this._version = _version;
	}

	/**
	 * Returns the first em-wrapped text of the first non-null fragment, walking fields in the
	 * highlight object's order, or null when nothing matches.
	 */
	public String getHighlightWord(){
		
		if(highlight == null || highlight.isJsonNull())
			return null;
		
		Set<Map.Entry<String, JsonElement>> entrySet = highlight.entrySet();
		for(Map.Entry<String, JsonElement> entry : entrySet){
			JsonElement value = entry.getValue();
			// Each highlight value must be an array; any other JSON value makes getAsJsonArray
			// throw.
			JsonArray jsonArray = value.getAsJsonArray();
			for(JsonElement e1 : jsonArray){
				if(e1==null || e1.isJsonNull())
					continue;
				String valueString = e1.getAsString();
				Matcher matcher = highlightPattern.matcher(valueString);
				if(matcher.find()){
					String word = matcher.group(1);
					return word;
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects every em-wrapped text from all fragments of all fields, keeping duplicates, and
	 * gives an empty list instead of null when there is no highlight.
	 */
	public List<String> getHighlightWords(){
		List<String> words = new ArrayList<String>();
		if(highlight == null || highlight.isJsonNull())
			return words;
		
		Set<Map.Entry<String, JsonElement>> entrySet = highlight.entrySet();
		for(Map.Entry<String, JsonElement> entry : entrySet){
			JsonElement value = entry.getValue();
			JsonArray jsonArray = value.getAsJsonArray();
			for(JsonElement e1 : jsonArray){
				if(e1==null || e1.isJsonNull())
					continue;
				String valueString = e1.getAsString();
				Matcher matcher = highlightPattern.matcher(valueString);
				while(matcher.find()){
					String word = matcher.group(1);
					System.out.println(word);
					words.add(word);
				}
			}
		}
		return words;
	}
	
	


	/**
	 * _score is left out here while toString and toMap include it; a null source or highlight
	 * becomes a JSON null member.
	 */
	public JsonObject toJsonObject(){
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("_index", _index);
		jsonObject.addProperty("_type", _type);
		jsonObject.addProperty("_id", _id);
		jsonObject.add("_source",_source);
		jsonObject.add("highlight", highlight);
		jsonObject.addProperty("found", found);
		jsonObject.addProperty("_version", _version);
		return jsonObject;
		
		
	}
	
	@Override
	public String toString() {
		return "Hit [_index=" + _index + ", _type=" + _type + ", _id=" + _id
				+ ", _score=" + _score + ", _source=" + _source
				+ ", highlight=" + highlight + ", found=" + found
				+ ", _version=" + _version + "]";
	}
	
	/**
	 * found and _version are left out, and _source is converted to a Map through
	 * JsonUtil.json2Map.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("_index", _index);
		map.put("_type", _type);
		map.put("_id", _id);
		map.put("_score", _score);
		map.put("highlight", highlight);
		map.put("_source", JsonUtil.json2Map(getSource()));
		return map;		
		
	}
}
