/*
 * Copies values from a map into an object's fields by matching names through the Reflector helper,
 * converting some raw values to the field's type first. Only fields whose name is a key in the map
 * are set, and a key mapped to null still sets the field to null. isSubclassOf serves the type
 * dispatch in fill.
 */
package com.quaviro.utils;
import com.quaviro.sled.util.Util;

import com.quaviro.utils.reflect.Reflector;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelUtil {
    /**
     * 将一个Map对象字段填充到targetObject对象中
     */
    public static void fill(Object targetObject, Map map) {
        List<Field> fields = Reflector.Cache.getFieldList(targetObject.getClass());
        for (Field field : fields) {
            String fieldName = field.getName();

            if (!map.containsKey(fieldName)) {
                continue;
            }

            Object value = null;
            Class<?> fieldClass = field.getType();
            // The Byte, Short, Float, Double and String branches pass the map's value through
            // without conversion.
            if (fieldClass.equals(Byte.class) || fieldClass.equals(byte.class)) {
                value = map.get(fieldName);
            } else if (fieldClass.equals(Short.class) || fieldClass.equals(short.class)) {
                value = map.get(fieldName);
            } else if (fieldClass.equals(Integer.class) || fieldClass.equals(int.class)) {
                value = Util.getInteger(map.get(fieldName));
            } else if (fieldClass.equals(Long.class) || fieldClass.equals(long.class)) {
                try {
                    // A non-numeric value throws ClassCastException and falls through to parsing it
                    // as a string.
                    Object raw = map.get(fieldName);
                    // A null raw value casts to null without an exception, so the field is set to
                    // null rather than parsed.
                    value = (raw instanceof Number) ? Long.valueOf(((Number) raw).longValue()) : (Long) raw;
                } catch (Exception e) {
                    try {
                        // Strings are tried first as a "yyyy-MM-dd HH:mm:ss" timestamp, read in
                        // the default time zone and stored as epoch milliseconds, then as a plain
                        // number via Util.getLong. A raw value that is neither a Number nor a
                        // String fails this cast and leaves value null.
                        String str = (String) map.get(fieldName);
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d = sdf.parse(str);
                            value = d.getTime();
                        } catch (Exception e1) {
                            value = Util.getLong(str);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (fieldClass.equals(Float.class) || fieldClass.equals(float.class)) {
                value = map.get(fieldName);
            } else if (fieldClass.equals(Double.class) || fieldClass.equals(double.class)) {
                value = map.get(fieldName);
            } else if (fieldClass.equals(Boolean.class) || fieldClass.equals(boolean.class)) {
                try {
                    value = (Boolean) map.get(fieldName);
                } catch (Exception e) {
                    //不是Boolean类型，按数字处理
                    Object raw = map.get(fieldName);
                    int num = (raw instanceof Number) ? ((Number) raw).intValue()
                            : (Util.getBoolean(raw) ? 1 : 0);

                    // Only a numeric 1 becomes true, so 2 or -1 give false; a non-numeric value is
                    // first turned into 1 or 0 through Util.getBoolean.
                    value = (num == 1) ?  Boolean.TRUE : Boolean.FALSE;
                }
            } else if (fieldClass.equals(Character.class) || fieldClass.equals(char.class)) {
                String str = (String) map.get(fieldName);
                value = str.charAt(0);
            } else if (fieldClass.equals(String.class)) {
                value = map.get(fieldName);
            } else if (isSubclassOf(fieldClass, Enum.class)) {

            }
            Reflector.set(targetObject, value, fieldName);
        }
    }

    /**
     * 判断type是不是superClass的子类
     */
    protected static boolean isSubclassOf(Class<?> type, Class<?> superClass){
        // Walks the superclass chain upwards. An enum type's direct superclass is Enum, so it
        // matches in one step, and a constant with its own body matches one level higher. A type
        // is not counted as a subclass of itself, and interfaces are not examined.
        if(type.getSuperclass() != null){
            if(type.getSuperclass().equals(superClass)){
                return true;
            }

            return isSubclassOf(type.getSuperclass(), superClass);
        }

        return false;
    }
}
