/*
 * Holds process-wide configuration in static state: a Properties object plus five section objects
 * registered by name in objectPropertiesMap. init(String) loads a file, trims values and replaces
 * "read_file:" values with file contents, then init(Properties) stores the result and copies each
 * key onto a static field of CB (no dot) or a field of a section object (dotted). The getters read
 * the stored Properties, so init or set must run before them; the one-letter methods only forward
 * to them. destroy drops the Properties but keeps the same section objects, whose field values
 * remain.
 */
package com.evvilio.util.common;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 当前配置的直接访问获取
 * 配置的统一管理
 */
public class CB implements Serializable {
    /**
     * Stays null until init or set runs; getString before that throws NullPointerException.
     */
    private static Properties properties ;

    public static ConfigurationMysql mysql = new ConfigurationMysql();
    public static ConfigurationZookeeper zookeeper = new ConfigurationZookeeper();
    public static ConfigurationKafka kafka = new ConfigurationKafka();
    public static ConfigurationRedis redis = new ConfigurationRedis();
    public static ConfigurationEs es = new ConfigurationEs();

    /**
     * An undotted key "test" sets this; boolean fields are parsed from trimmed text, so " true "
     * gives true.
     */
    public static boolean test = false ;

    public static Map<String,Object> objectPropertiesMap = new HashMap<>();
    static{
            objectPropertiesMap.put("mysql" ,mysql);
            objectPropertiesMap.put("zookeeper" ,zookeeper);
            objectPropertiesMap.put("kafka" ,kafka);
            objectPropertiesMap.put("redis" ,redis);
            objectPropertiesMap.put("es" ,es);
    }

    /**
     * Public, static and not final, so an undotted key with this exact name passed to init would
     * replace the prefix.
     */
    public static String READ_FILE_PREFIX = "read_file:";

    public static boolean destroy()
    {
        try {
            properties = null;
            // The sections are put back, so dotted keys passed to a later init still fill them.
            objectPropertiesMap = new HashMap<>();
            objectPropertiesMap.put("mysql" ,mysql);
            objectPropertiesMap.put("zookeeper" ,zookeeper);
            objectPropertiesMap.put("kafka" ,kafka);
            objectPropertiesMap.put("redis" ,redis);
            objectPropertiesMap.put("es" ,es);
            return true ;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false ;
        }
    }

    public static void init(Properties prop)
    {
        properties = prop;

        // Iterates the keys of the Properties just stored, so later changes made through set go
        // into the same object.
        Enumeration<Object> keys = properties.keys();
        while(keys.hasMoreElements())
        {
            String key = keys.nextElement().toString();
            int index = key.indexOf(".");
            if(index == -1)
            {
                // 无前缀的键直接写入本类的同名静态字段
                try {
                    // An undotted key with no matching static field throws here and is silently
                    // skipped.
                    Field field = CB.class.getDeclaredField(key);
                    field.setAccessible(true);
                    Object val = properties.get(key);
                    if(field.getType() == boolean.class)
                    {
                        field.set(null, Boolean.valueOf(val.toString().trim()));
                    }else {
                        field.set(null, properties.get(key));
                    }
                }catch (Exception e)
                {
                }
            }else {
                // "section.a.b" 写入对应配置对象的字段 a_b
                String section = key.substring(0, index);
                String fieldName = key.substring(index + 1);
                try {
                    Object property = objectPropertiesMap.get(section);
                    // "kafka.metadata.broker.list" becomes field metadata_broker_list; where no such
                    // field exists, the camelCase form is used, so "redis.max.idle" fills maxIdle.
                    // All failures, including an unknown section or field, are swallowed.
                    String propName = fieldName.trim().replaceAll("\\." ,"_");
                    Field field;
                    try {
                        field = property.getClass().getDeclaredField(propName);
                    }catch (NoSuchFieldException e)
                    {
                        field = property.getClass().getDeclaredField(LangUtil.replaceUnderscoreWithBigLetter(propName));
                    }
                    // int fields such as port are parsed from the trimmed text; others get the value
                    // as stored.
                    Object val = properties.get(key);
                    if(field.getType() == int.class)
                    {
                        field.set(property, Integer.valueOf(val.toString().trim()));
                    }else {
                        field.set(property ,val);
                    }
                }catch (Exception e)
                {
                }
            }

        }
    }

    public static void init(String configPath){
        Properties prop = FileUtil.load(configPath);
        Properties fileProps = new Properties();
        for(Map.Entry<Object,Object> e : prop.entrySet())
        {
            String key = e.getKey().toString().trim();
            String value = e.getValue().toString().trim();
            if(value.startsWith(READ_FILE_PREFIX))
            {
                String filePath = value.substring(READ_FILE_PREFIX.length());

                String fp = filePath.toLowerCase();
                // A path counts as absolute when it starts with "/" or, ignoring case, with one of
                // the drive prefixes "c:" through "h:"; anything else is resolved against the
                // classpath root.
                if(!fp.startsWith("/")
                        && !fp.startsWith("c:")
                        && !fp.startsWith("d:")
                        && !fp.startsWith("e:")
                        && !fp.startsWith("f:")
                        && !fp.startsWith("g:")
                        && !fp.startsWith("h:")
                        )
                {
                    // The root URL looks like "file:/opt/app/classes/"; on Windows the text after
                    // the first "/" is kept ("file:/C:/app/" gives "C:/app/"), elsewhere the text
                    // from it ("/opt/app/classes/"), and the relative path is appended.
                    String basePath = CB.class.getResource("/").toString();
                    System.out.println("basePath:" + basePath);
                    int index = basePath.indexOf("/");
                    Properties sysProp = System.getProperties();
                    String os = sysProp.getProperty("os.name").toLowerCase();
                    if(os.startsWith("win"))
                    {
                        basePath = basePath.substring(index + 1);
                    }else {
                        basePath = basePath.substring(index);
                    }
                    filePath = basePath + filePath;
                }
                // Contents are gathered in fileProps and merged after the loop, so they replace
                // the "read_file:" value under the same trimmed key.
                String content = FileUtil.fromFile(filePath);
                fileProps.put(key, content);
            }else {
                prop.put(key ,value);
            }
        }
        prop.putAll(fileProps);
        init(prop);
    }

    public static Properties getPropreties()
    {
        return properties ;
    }
    /**
     * A missing key returns null; the null check on properties is left to callers, so before init
     * this throws.
     */
    public static String getString(String key)
    {
        return properties.getProperty(key);
    }

    public static String getString(String key ,String defaultValue)
    {
        // The catch also covers the NullPointerException from an uninitialised store, so the
        // default is returned before init.
        try {
            String value = getString(key);
            if (value == null)
            {
                return defaultValue;
            }else {
                return value;
            }
        }catch (Exception e)
        {
            return defaultValue ;
        }
    }

    public static int getInt(String key)
    {
        String tmp = getString(key);
        // Integer.parseInt(null) throws NumberFormatException, so a missing key fails here rather
        // than returning 0.
        return Integer.parseInt(tmp);
    }

    public static double getDouble(String key)
    {
        String tmp = getString(key);
        // Double.parseDouble(null) throws NullPointerException for a missing key.
        return Double.parseDouble(tmp);
    }

    public static boolean getBoolean(String key)
    {
        String tmp = getString(key);
        // Boolean.parseBoolean gives false for a missing key or any text other than "true" in any
        // case.
        return Boolean.parseBoolean(tmp);
    }

    /**
     * Writes only to the Properties; section objects and static fields are not refreshed until
     * init runs again. A null value throws NullPointerException.
     */
    public static void set(String key ,Object value)
    {
        if(properties == null)
        {
            properties = new Properties();
        }

        properties.put(key ,value.toString());
    }

    public static Properties p()
    {
        return getPropreties();
    }

    public static String s(String key)
    {
        return getString(key);
    }

    public static String s(String key, String defaultValue)
    {
        return getString(key, defaultValue);
    }

    public static int i(String key)
    {
        return getInt(key);
    }

    public static double d(String key)
    {
        return getDouble(key);
    }

    public static boolean b(String key)
    {
        return getBoolean(key);
    }

    public static boolean b(String key ,boolean def)
    {
        // Since parseBoolean never throws, def is returned only when no Properties exist yet; a
        // missing key still gives false.
        try {
            return getBoolean(key);
        }catch (Exception e)
        {
            e.printStackTrace();
            return def ;
        }
    }

}
