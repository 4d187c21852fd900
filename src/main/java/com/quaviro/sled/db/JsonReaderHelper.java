/*
 * Reads one JSON object from an Android JsonReader into a model instance by reflection. Each name
 * is looked up as a field through Reflector.Cache. A known field is read with the JsonReader call
 * matching its type, or the serialized type of any ActiveAndroid TypeSerializer registered for it,
 * passed through that serializer and set with Reflector.set. Names with no field are read loosely
 * by tryReadValue and copied into the optional extra object. On any failure the last field name is
 * logged and the exception is rethrown.
 */
package com.quaviro.sled.db;

import android.util.JsonReader;
import android.util.JsonToken;

import com.activeandroid.Cache;
import com.activeandroid.serializer.TypeSerializer;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.utils.LogPrint;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;

public class JsonReaderHelper {

    public final static String TAG = "JsonReaderHelper";

    /**
     * Unknown names are read and dropped, since no extra object is passed.
     */
    public static <T> T readModel(JsonReader reader, Class<?> classType) throws Exception {
        return readModel(reader, classType, null);
    }

    public static <T> T readModel(JsonReader reader, Class<?> classType, JSONObject extra) throws Exception {
        // classType needs an accessible no-argument constructor. Because the cast is unchecked, a
        // wrong T fails only where the result is used.
        T instance = (T) classType.newInstance();
        return readModel(reader, instance, extra);
    }

    public static <T> T readModel(JsonReader reader, T instance, JSONObject extra) throws Exception {
        // Kept outside the loop so the catch block can log which name was being read.
        String lastFieldName = "";//crash时使用
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                lastFieldName = name;
                // A JSON null leaves the field at whatever value the instance already holds, and
                // such names never reach extra.
                boolean isNull = reader.peek() == JsonToken.NULL;
                if (isNull) {
                    reader.nextNull();
                    continue;
                }
                Field field = null;
                try {
                    // A failed lookup is treated like a missing field.
                    field = Reflector.Cache.getField(instance.getClass(), name);
                } catch (Exception e) {
                }
                if (field == null) {
                    // The value must still be consumed so the reader moves on to the next name.
                    Object value = tryReadValue(reader);
                    if (extra != null) {
                        extra.put(name, value);
                    }
                    continue;
                }
                Class<?> fieldClass = field.getType();
                Object value = null;

                // With a serializer, the field is read as the serializer's stored type and
                // converted back below. For example, a serializer whose serialized type is Long
                // makes the field read with nextLong.
                TypeSerializer typeSerializer = Cache.getParserForType(fieldClass);
                if (typeSerializer != null) {
                    fieldClass = typeSerializer.getSerializedType();
                }
                if (fieldClass.equals(Byte.class) || fieldClass.equals(byte.class)) {
                    // Byte, Character and byte[] values are passed on as strings.
                    value = reader.nextString();
                } else if (fieldClass.equals(Short.class) || fieldClass.equals(short.class)) {
                    value = reader.nextInt();
                } else if (fieldClass.equals(Integer.class) || fieldClass.equals(int.class)) {
                    value = reader.nextInt();
                } else if (fieldClass.equals(Long.class) || fieldClass.equals(long.class)) {
                    // If the JSON value is not a number and the field is a Date, it is read as a
                    // string and parsed with AppGlobal.sdf1. The serializer is then cleared
                    // because the parsed value is already a Date. Any other field rethrows.
                    try {
                        value = reader.nextLong();
                    } catch (Exception e) {
                        if(field.getType() == Date.class) {
                            final String dateStr = reader.nextString();
                            value = AppGlobal.sdf1.parse(dateStr);
                            typeSerializer = null;
                        }else {
                            throw e;
                        }
                    }
                } else if (fieldClass.equals(Float.class) || fieldClass.equals(float.class)) {
                    // Float fields receive a Double value.
                    value = reader.nextDouble();
                } else if (fieldClass.equals(Double.class) || fieldClass.equals(double.class)) {
                    value = reader.nextDouble();
                } else if (fieldClass.equals(Boolean.class) || fieldClass.equals(boolean.class)) {
                    // Accepts true or false, or a number: 1 gives true and any other integer gives
                    // false.
                    try{
                        value = reader.nextBoolean();
                    }catch (Exception e) {
                        value = reader.nextInt() == 1;
                    }
                } else if (fieldClass.equals(Character.class) || fieldClass.equals(char.class)) {
                    value = reader.nextString();
                } else if (fieldClass.equals(String.class)) {
                    value = reader.nextString();
                } else if (fieldClass.equals(Byte[].class) || fieldClass.equals(byte[].class)) {
                    value = reader.nextString();
                } else {
                    // Any other field type leaves value null, so the field is set to null; its
                    // value is skipped so the reader stays in step.
                    reader.skipValue();
                }
                if (typeSerializer != null && value != null) {
                    // The serializer is skipped when value is null, so a null goes to
                    // Reflector.set unconverted.
                    value = typeSerializer.deserialize(value);
                }
                Reflector.set(instance, value, name);
            }
            reader.endObject();
        }catch (Exception e) {
            e.printStackTrace();
            LogPrint.debug(TAG, "lastFieldName:" + lastFieldName);
            // Rethrown after logging so the caller sees the failure, and the instance keeps any
            // fields set before it.
            throw e;
        }
        return instance;
    }

    /**
     * Tries readers in a fixed order. JsonReader's nextString also accepts numbers, so numbers
     * come back as strings, and the later numeric tries rarely run. Objects and arrays are
     * skipped and give null.
     */
    public static Object tryReadValue(JsonReader reader) {
        Object value = null;
        try {
            // A null token gives null. Otherwise each failed reader falls through to the next.
            reader.nextNull();
        } catch (Exception e) {
            try {
                value = reader.nextString();
            } catch (Exception ex1) {
                try {
                    value = reader.nextBoolean();
                } catch (Exception ex) {
                    try {
                        value = reader.nextInt();
                    } catch (Exception exc) {
                        try {
                            value = reader.nextLong();
                        } catch (Exception excep) {
                            try {
                                value = reader.nextDouble();
                            } catch (Exception exce) {
                                try {
                                    // If even skipping fails, the exception is ignored and null is
                                    // returned.
                                    reader.skipValue();
                                } catch (Exception skip) {}
                            }
                        }
                    }
                }
            }
        }
        return value;
    }
}
