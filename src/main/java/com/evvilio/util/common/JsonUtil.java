/*
 * Helpers around Gson that parse text into JsonObject or JsonArray, test what kind of JSON a
 * string holds, serialize objects, join array elements into a string, convert between JsonObject
 * and Map, read keyed values with defaults, and build arrays from lists. Every method shares one
 * JsonParser and one Gson held in static fields. Apart from the two type checks, which return
 * false, and the blank check in jsonObject, parsing errors from Gson propagate to the caller. main
 * converts a small integer list and prints each element.
 */
package com.evvilio.util.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil implements Serializable
{

    private static final long           serialVersionUID = -6857533395474837098L;
    private static final JsonParser     parser           = new JsonParser();
    /**
     * Default Gson settings, so serialization omits null fields.
     */
    private static Gson                 gson             = new GsonBuilder().create();

    public static boolean isJsonObject(String line)
    {
        try
        {
            // Malformed text makes parse throw; the catch reports false after printing the trace.
            JsonElement je = parser.parse(line);
            return je.isJsonObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isJsonArray(String line)
    {
        try
        {
            JsonElement je = parser.parse(line);
            return je.isJsonArray();
        }
        catch (Exception e)
        {
            // Parse failures return false without printing, unlike isJsonObject.
            return false;
        }
    }

    public static JsonObject jsonObject(String result)
    {
        // Null or blank input is echoed to stdout and gives null; any other text must be a JSON
        // object, or getAsJsonObject throws IllegalStateException.
        if (result == null || result.trim().length() == 0)
        {
            System.out.println(result);
            return null;
        }
        return parser.parse(result).getAsJsonObject();
    }

    public static JsonArray jsonArray(String result)
    {
        // No blank check here, so empty or non-array text throws.
        return parser.parse(result).getAsJsonArray();
    }

    public static String toJson(Object object)
    {
        return gson.toJson(object);
    }

    public static JsonObject toJsonObject(Object object)
    {
        // Round-trips through text, so the object must serialize to a JSON object; a list, for
        // example, would make getAsJsonObject throw.
        String str = gson.toJson(object);
        return jsonObject(str);
    }

    private static JsonElement getElement(String params, String attribute)
    {
        // Wraps a bare member list such as "\"a\":1, \"b\":2" in braces so it parses as an object;
        // an absent attribute gives null.
        params = "{ " + params.trim() + " }";
        return parser.parse(params).getAsJsonObject().get(attribute);
    }

    public static String join(Object object, String sep)
    {
        return join(object, sep, 0);
    }

    /**
     * num 0 means no limit; with num 3, joining stops after the third element. Anything other than
     * a JsonArray yields an empty string.
     */
    public static String join(Object object, String sep, int num)
    {
        String r = "";
        int i = 0;
        if (object instanceof JsonArray)
        {
            JsonArray array = (JsonArray) object;
            for (Iterator<JsonElement> iterator = array.iterator(); iterator.hasNext();)
            {
                JsonElement o = iterator.next();
                r += (sep + o.getAsString());
                i++;
                if (num != 0 && i >= num)
                {
                    break;
                }
            }
        }
        // Elements 1 and 2 with sep "," build ",1,2", and removing the leading separator gives
        // "1,2".
        if (r.length() >= sep.length())
            r = r.substring(sep.length());
        return r;
    }

    public static Map<String, Object> json2Map(JsonObject jo)
    {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jo.entrySet())
        {
            String key = entry.getKey();
            // Gson reads every JSON number as Double when the target is Object, so 5 would become
            // 5.0; the decimal-point check below turns "5" back into Long 5 and keeps "5.0" as
            // Double 5.0.
            Object valueObject = gson.fromJson(entry.getValue(), Object.class);
            if (entry.getValue().isJsonPrimitive())
            {
                // toString gives JSON text, so strings keep their quotes. Non-numeric primitives
                // therefore use getAsString, which turns "\"ab\"" into ab and true into "true".
                String value = entry.getValue().toString();
                if (valueObject instanceof Double)
                {
                    if (value.indexOf(".") > -1)
                    {
                        map.put(key, Double.parseDouble(value));
                    }
                    else
                    {
                        map.put(key, Long.parseLong(value));
                    }
                }
                else
                {
                    map.put(key, entry.getValue().getAsString());
                }
            }
            else
            {
                // Nested objects and arrays become Gson's default maps and lists, with numbers
                // inside them left as Double; a JSON null stores a null value.
                map.put(key, valueObject);
            }
        }
        return map;
    }

    @Deprecated
    public static JsonObject map2Json(Map<String, Object> map)
    {
        if (map == null)
        {
            return null;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            String key = entry.getKey();
            // Every value is stored as its toString, so the number 5 becomes the JSON string "5",
            // and null values become JSON null.
            String value = entry.getValue() == null ? null : entry.getValue().toString();
            json.addProperty(key, value);
        }
        return json;
    }

    public static int getIntFromJson(JsonObject json, String key, int defaultValue)
    {
        JsonElement value = json.get(key);
        // Missing keys and JSON null both give the default; a value that cannot be read as an int
        // throws.
        if (value == null || value.isJsonNull())
        {
            return defaultValue;
        }
        return value.getAsInt();
    }

    public static String getStringFromJson(JsonObject json, String key, String defaultValue)
    {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull())
        {
            return defaultValue;
        }
        // getAsString on a JSON object throws instead of returning a default.
        return value.getAsString();
    }

    public static JsonArray list2JsonArray(List list)
    {
        JsonArray jsonArray = new JsonArray();
        // Null or empty input gives an empty array, never null.
        if (list == null || list.size() == 0)
        {
            return jsonArray;
        }
        for (Object obj : list)
        {
            // Only Integer, Long and Double stay JSON numbers; any other element, Boolean or Float
            // included, is added as its toString, so true becomes "true".
            if (obj instanceof Integer)
            {
                jsonArray.add(new JsonPrimitive((Integer) obj));
            }
            else if (obj instanceof Long)
            {
                jsonArray.add(new JsonPrimitive((Long) obj));
            }
            else if (obj instanceof Double)
            {
                jsonArray.add(new JsonPrimitive((Double) obj));
            }
            else
            {
                jsonArray.add(new JsonPrimitive(obj.toString()));
            }
        }
        return jsonArray;
    }

    public static <T> T fromJson(String json, Class<T> classOfT)
    {
        return gson.fromJson(json, classOfT);
    }

    public static void main(String[] args)
    {
        // Prints each converted element on its own line as JSON.
        List<Integer> list = LangUtil.createList(2, 3, 5, 6);
        JsonArray array = list2JsonArray(list);
        for (JsonElement jsonElement : array)
        {
            System.out.println(jsonElement);
        }
    }
}
