/*
 * Wraps a raw Map with typed reads that convert through toString and parsing, plus chainable put
 * and putAll writes. A map passed to the constructor is used directly, not copied, so writes
 * through either side are shared; the no-argument form keeps insertion order. increment and
 * incrementBy build a counter from getInt with default 0 and store it back as an Integer.
 */
package com.evvilio.util.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>方便多样化类型的数据读写转换
 *
 * */
public class Dictionary  implements Serializable,Cloneable{
    private  Map map ;

    public Dictionary(Map map){
        this.map = map ;
    }

    public Dictionary()
    {
        this.map = new LinkedHashMap();
    }

    public Object get(Object key) {
        return map.get(key);
    }


    public String getString(Object key)
    {
        // A missing key or null value throws NullPointerException here.
        return get(key).toString() ;
    }

    public String getString(Object key ,String defaultValue)
    {
        if(key == null || get(key) == null)
        {
            return defaultValue ;
        }else{
            return get(key).toString() ;
        }
    }

    public int getInt(Object key)
    {
        return Integer.parseInt(getString(key));
    }

    public int getInt(Object key ,int defaultValue) {
        // The default covers only a null key or a missing or null value; non-numeric text still
        // throws NumberFormatException.
        if (key == null || get(key) == null) {
            return defaultValue;
        } else {
            return getInt(key);
        }
    }

    public long getLong(Object key)
    {
        return Long.parseLong(getString(key));
    }

    public boolean getBoolean(Object key)
    {
        if(key == null)
        {
            throw new NullPointerException("key is null") ;
        }
        // Any text other than "true" in any case is false; a missing key throws from getString,
        // which the overload with a default catches.
        return Boolean.parseBoolean(getString(key));
    }

    public boolean getBoolean(Object key ,boolean defaultValue)
    {
        try {
            return getBoolean(key);
        }catch (Exception e)
        {
            e.printStackTrace();
            return defaultValue ;
        }
    }

    public double getDouble(Object key)
    {
        return Double.parseDouble(getString(key));
    }

    public Timestamp getTimestamp(Object key)
    {
        try {
            // A value of another type throws ClassCastException, caught here, so both a wrong type
            // and a missing key give null.
            return (Timestamp) get(key);
        }catch (Exception e)
        {
            e.printStackTrace();
            return null ;
        }
    }
    public Timestamp getTimestamp(Object key ,Timestamp defaultValue)
    {
        try {
            Timestamp value = (Timestamp) get(key);
            // A missing key or a value that is not a Timestamp gives the default.
            return value == null ? defaultValue : value;
        }catch (Exception e)
        {
            e.printStackTrace();
            return defaultValue;
        }
    }
    public Dictionary put(Object key, Object value) {
        this.map.put(key, value);
        return this ;
    }

    public Dictionary putAll(Map map)
    {
        // A null or empty map is skipped, leaving the contents as they are.
        if(map != null && map.size() != 0)
        {
            this.map.putAll(map);
        }

        return this ;
    }

    public Dictionary putAll(Dictionary map)
    {
        if(map != null)
        {
            // Copies the other dictionary's entries into this map; the two maps stay separate
            // objects.
            putAll(map.map) ;
        }
        return this ;
    }

    public Map buildMap()
    {
        return map ;
    }

    public Set keySet() {
        return map.keySet();
    }

    @Override
    @Deprecated
    public Dictionary clone(){
        Dictionary copy = null ;
        try {
            // The copy shares the same map object, so a put on either one shows up in both.
            copy = (Dictionary) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy ;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        return sb.toString();
    }

    public boolean isNull()
    {
        // True only when constructed with a null map; other calls on such an instance throw
        // NullPointerException.
        return map == null ;
    }

    public void clear() {
        map.clear();
    }

    public int increment(String key)
    {
        // A key holding "4" becomes the Integer 5; a missing key starts at 1. Non-numeric text
        // throws NumberFormatException.
        int v = getInt(key ,0) +1 ;
        put(key ,v);
        return v ;
    }

    public int incrementBy(String key, int num)
    {
        // Same as increment with any step; a negative num counts down, so a missing key with -2
        // stores -2.
        int v = getInt(key ,0) + num ;
        put(key ,v);
        return v ;
    }
}
