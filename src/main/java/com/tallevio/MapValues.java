/*
 * Reads typed values out of an untyped map, converting between Date and epoch milliseconds or
 * between numeric boxes, and returns the caller's default when the key is absent or holds any
 * other type.
 */
package com.tallevio;

import java.util.Date;
import java.util.Map;

public class MapValues {
    public static Long getLong(Map<String, Object> map, String key,
                               long defaultValue) {
        // parse date is interpreted as epoch
        Object obj = map.get(key);
        Long value;
        // A Date yields its epoch milliseconds; an Integer or Double is not converted and gives
        // the default.
        if (obj instanceof Date)
            value = ((Date) obj).getTime();
        else if (obj instanceof Long)
            value = (Long) obj;
        else
            value = defaultValue;
        return value;
    }

    public static Date getDate(Map<String, Object> map, String key,
                               Date defaultValue) {
        Object obj = map.get(key);
        Date value;
        if (obj instanceof Date)
            value = (Date) obj;
        else if (obj instanceof Long)
            value = new Date((Long) obj);
        else
            value = defaultValue;
        return value;
    }

    public static float getFloat(Map<String, Object> map, String key,
                                 float defaultValue) {
        Object obj = map.get(key);
        // defaultValue doubles as the result holder, so an unmatched type such as Long leaves it
        // untouched.
        if (obj instanceof Double)
            defaultValue = ((Double) obj).floatValue();
        else if (obj instanceof Float)
            defaultValue = ((Float) obj).floatValue();
        else if (obj instanceof Integer)
            defaultValue = ((Integer) obj).floatValue();
        return defaultValue;
    }

    public static double getDouble(Map<String, Object> map, String key,
                                   double defaultValue) {
        Object obj = map.get(key);
        if (obj instanceof Double)
            defaultValue = ((Double) obj).doubleValue();
        else if (obj instanceof Float)
            defaultValue = ((Float) obj).doubleValue();
        else if (obj instanceof Integer)
            defaultValue = ((Integer) obj).doubleValue();
        return defaultValue;
    }
}
