package com.evvilio.util.es;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvilio.util.common.FileUtil;
import com.evvilio.util.common.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AggsParser {
   
    
    
    public static void main(String[] args) throws IOException{
        Jest jest =  Jest.getInstance("203.0.113.10", 9200);
        String query = FileUtil.fromFile("/Users/someuser/Desktop/json1.txt");
        System.out.println(query);
        SearchResult r = jest.query("product_new_users_93", null, query);
        System.out.println(r.aggregations);
        List<JsonObject> list = processAggs(r.aggregations);
        for (Object obj : list) {
			System.out.println(obj);
		}
    }
    
    
    /**
     * Flattens a nested terms-aggregation result into one row per leaf bucket. Each top-level
     * member must hold a "buckets" array, or getAsJsonObject/get throws; an empty object yields an
     * empty list.
     */
    public static List<JsonObject> processAggs(JsonObject json){
        Iterator<Map.Entry<String, JsonElement>> it =  json.entrySet().iterator();
        ArrayList<JsonObject> list = new ArrayList<JsonObject>();
        while(it.hasNext()){
            Map.Entry<String, JsonElement> entry = it.next();
            String field = entry.getKey();
            JsonArray buckets = entry.getValue().getAsJsonObject().get("buckets").getAsJsonArray();
            processBuckets(list, new JsonObject(), field, buckets);
        } 
        return list;
    }

    
    
    /**
     * Recurses one level per nested aggregation, copying the parent row so sibling buckets never
     * share or overwrite each other's columns.
     */
    private static void processBuckets(ArrayList<JsonObject> list,JsonObject rawRow, String field, JsonArray buckets) {
        
        Iterator<JsonElement> it = buckets.iterator();
        
        
        while(it.hasNext()){
            JsonObject bucket = it.next().getAsJsonObject();
            Iterator<Map.Entry<String, JsonElement>> members = bucket.entrySet().iterator();
            // the last object-valued member of the bucket is the next aggregation level
            String f = null;
            // If several members are objects, the last one in iteration order wins; a bucket with
            // no object member is a leaf and closes the row with its key.
            while(members.hasNext()){
                String key =members.next().getKey();
                if(bucket.get(key).isJsonObject()){
                    f = key;
                }
            }
            // Deep copy by serialising and reparsing, so adding this level's key does not leak
            // into rawRow.
            JsonObject row = JsonUtil.jsonObject(rawRow.toString());
            row.addProperty(field, bucket.get("key").getAsString());
            System.out.println(f);
            System.out.println(bucket);
            if(f == null){
                list.add(row);
                continue;
            }
            JsonObject nextFieldContent = bucket.get(f).getAsJsonObject();
            JsonElement subBuckets = nextFieldContent.get("buckets");
            // A sub-aggregation without "buckets" is taken as a metric whose "value" closes the
            // row, e.g. {"sum":{"value":12}} adds sum=12; a metric with no single value, such as
            // stats, is added whole.
            if(subBuckets == null){
                JsonElement value = nextFieldContent.get("value");
                if(value == null){
                    row.add(f, nextFieldContent);
                }else{
                    row.addProperty(f, value.getAsString());
                }
                list.add(row);
            }else{
                processBuckets(list, row, f, subBuckets.getAsJsonArray());
            }
        }
        
    }


    
}
