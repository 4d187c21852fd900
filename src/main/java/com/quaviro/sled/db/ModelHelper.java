/*
 * Maps database cursor rows, org.json or Gson objects, and plain maps onto fields of plain Java
 * objects by reflection, matching column or key names to field names. Every path looks up the
 * field through the Reflector cache, swaps in an ActiveAndroid TypeSerializer's stored type when
 * one is registered for the field type, reads the raw value as that stored type, and deserializes
 * it back before setting the field. The fill overloads do the per-object work; jsonArrayToList,
 * mapListToList and jsonToObject create instances and call fill for each one. Target classes need
 * a public no-argument constructor because instances are made with newInstance.
 */
package com.quaviro.sled.db;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.query.From;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.ReflectionUtils;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Util;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelHelper {
    /**
     * Passes a null map, so every column name is used as the field name unchanged.
     */
    public static <T> List<T> query(Class<?> clazz, From from){
        return query(clazz, from, null);
    }

    /**
     * Runs the query's SQL with its bound arguments on the database from Cache.openDatabase, then
     * hands the cursor to the cursor overload, which reads and closes it.
     */
    public static <T> List<T> query(Class<?> clazz, From from, Map<String, String> fieldMap){
        SQLiteDatabaseCompat db = Cache.openDatabase();
        Cursor cr = db.rawQuery(from.toSql(), from.getArguments());
        return query(clazz, cr, fieldMap);
    }

    /**
     * fieldMap renames columns to fields, for example {"user_id" -> "userId"} fills field userId
     * from column user_id; columns it does not list keep their own name.
     */
    public static <T> List<T> query(Class<?> clazz, Cursor cr, Map<String, String> fieldMap){
        List<T> list = new ArrayList<>();
        try {
            Object obj;
            Field field;
            String fieldName;
            String[] names = cr.getColumnNames();
            while (cr.moveToNext()) {
                // The instance is added before its fields are set, so a row whose columns match no
                // field still yields an object with constructor defaults.
                obj = clazz.newInstance();
                list.add((T)obj);
                for(String name:names){
                    int columnIndex = cr.getColumnIndex(name);
                    boolean isNull = cr.isNull(columnIndex);
                    // A SQL NULL column is skipped, so the field keeps its constructor value, for
                    // example 0 for an int.
                    if(isNull) continue;

                    field = null;
                    fieldName = name;
                    try {
                        if(fieldMap != null) {
                            String tmpName = fieldMap.get(name);
                            if(tmpName != null) fieldName = tmpName;
                        }
                        field = Reflector.Cache.getField(clazz, fieldName);
                    }catch (Exception e){}
                    // A column with no matching field, or a failed lookup, is ignored rather than
                    // aborting the row.
                    if(field == null) continue;

                    Class<?> fieldClass = field.getType();
                    Object fieldValue = null;
                    // With a serializer, the column is read as the serializer's stored type (for
                    // example a field type stored as Long is read with getLong) and turned back
                    // into the field type further down.
                    TypeSerializer typeSerializer = Cache.getParserForType(fieldClass);
                    if(typeSerializer != null){
                        fieldClass = typeSerializer.getSerializedType();
                    }
                    // Byte and short fields are read with getInt, so Reflector.set receives an
                    // Integer for them.
                    if(fieldClass.equals(Byte.class)||fieldClass.equals(byte.class)){
                        fieldValue = cr.getInt(columnIndex);
                    }else if(fieldClass.equals(Short.class)||fieldClass.equals(short.class)){
                        fieldValue = cr.getInt(columnIndex);
                    }else if(fieldClass.equals(Integer.class)||fieldClass.equals(int.class)){
                        fieldValue = cr.getInt(columnIndex);
                    }else if(fieldClass.equals(Long.class)||fieldClass.equals(long.class)){
                        fieldValue = cr.getLong(columnIndex);
                    }else if(fieldClass.equals(Float.class)||fieldClass.equals(float.class)){
                        fieldValue = cr.getFloat(columnIndex);
                    }else if(fieldClass.equals(Double.class)||fieldClass.equals(double.class)){
                        fieldValue = cr.getDouble(columnIndex);
                    }else if(fieldClass.equals(Boolean.class)||fieldClass.equals(boolean.class)){
                        // Any non-zero integer reads as true; only 0 is false.
                        fieldValue = cr.getInt(columnIndex)==0?false:true;
                    }else if(fieldClass.equals(Character.class)||fieldClass.equals(char.class)){
                        // An empty string makes charAt throw, which the outer catch turns into a
                        // RuntimeException that aborts the whole query.
                        fieldValue = cr.getString(columnIndex).charAt(0);
                    }else if(fieldClass.equals(String.class)){
                        fieldValue = cr.getString(columnIndex);
                    }else if(fieldClass.equals(Byte[].class)||fieldClass.equals(byte[].class)){
                        fieldValue = cr.getBlob(columnIndex);
                    }
                    // Types not listed above leave fieldValue null, and Reflector.set below is
                    // still called with that null.
                    if(typeSerializer != null && fieldValue != null){
                        fieldValue = typeSerializer.deserialize(fieldValue);
                    }
                    Reflector.set(obj, fieldValue, fieldName);
                }
            }
            cr.close();
        } catch (Exception e) {
            // Any failure in instantiation, reflection or reading is printed and rethrown
            // unchecked, so the caller gets no partial list.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * 把一个JSONObject的所有字段赋值到
     * targetObject中。
     *
     * @param jsonObject
     * @throws JSONException
     */
    public static void fill(Object targetObject, JsonObject jsonObject) throws JSONException, ClassNotFoundException {
        // The Gson object is converted by writing it to text and reparsing it with org.json; a
        // parse failure throws JSONException.
        JSONObject jsonData = new JSONObject(jsonObject.toString());
        fill(targetObject, jsonData);
    }

    /**
     * 把一个JSONObject的所有字段赋值到
     * targetObject中。
     *
     * @param jsonObject
     * @throws JSONException
     */
    public static void fill(Object targetObject, JSONObject jsonObject) throws JSONException, ClassNotFoundException {
        fill(targetObject, jsonObject, null);
    }

    /**
     * Walks the JSON keys, so fields with no key keep their values; when modceData is not null,
     * keys with no matching field are copied into it, for example {"id":1,"extra":"x"} on a class
     * with only id puts "extra":"x" there.
     */
    public static void fill(Object targetObject,
                            JSONObject jsonObject,
                            JSONObject modceData) throws JSONException, ClassNotFoundException {
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String fieldName = it.next();
            Field field = null;
            try {
                field = Reflector.Cache.getField(targetObject.getClass(), fieldName);
            } catch (NoSuchFieldException e) {
            }
            if (field == null) {
                if(modceData != null)
                    modceData.put(fieldName, jsonObject.get(fieldName));
                continue;
            }

            Class<?> fieldClass = field.getType();
            Object result = null;

            // A JSON null leaves result null, and the field is still set to null further down
            // without the serializer.
            if(!jsonObject.isNull(fieldName)) {

                TypeSerializer typeSerializer = Cache.getParserForType(fieldClass);
                if (typeSerializer != null) {
                    fieldClass = typeSerializer.getSerializedType();
                }

                if (fieldClass.equals(Byte.class) || fieldClass.equals(byte.class)) {
                    result = jsonObject.getInt(fieldName);
                } else if (fieldClass.equals(Short.class) || fieldClass.equals(short.class)) {
                    result = jsonObject.getInt(fieldName);
                } else if (fieldClass.equals(Integer.class) || fieldClass.equals(int.class)) {
                    result = jsonObject.getInt(fieldName);
                } else if (fieldClass.equals(Long.class) || fieldClass.equals(long.class)) {
                    // getLong accepts a number or numeric text; other text is parsed by
                    // Util.getDate and stored as epoch milliseconds, and if that fails too the
                    // error is printed and the field is set to null.
                    try {
                        result = jsonObject.getLong(fieldName);
                    } catch (Exception e) {
                        try {
                            String dateString = jsonObject.getString(fieldName);
                            Date d = Util.getDate(dateString);
                            result = d.getTime();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if (fieldClass.equals(Float.class) || fieldClass.equals(float.class)) {
                    // Float fields receive the Double from getDouble.
                    result = jsonObject.getDouble(fieldName);
                } else if (fieldClass.equals(Double.class) || fieldClass.equals(double.class)) {
                    result = jsonObject.getDouble(fieldName);
                } else if (fieldClass.equals(Boolean.class) || fieldClass.equals(boolean.class)) {
                    // getBoolean accepts true/false or the strings "true"/"false"; otherwise only
                    // the integer 1 counts as true, so 2 gives false, and a non-numeric value
                    // throws JSONException out of fill.
                    try {
                        result = jsonObject.getBoolean(fieldName);
                    } catch (Exception e) {
                        result = jsonObject.getInt(fieldName) == 1;
                    }
                } else if (fieldClass.equals(Character.class) || fieldClass.equals(char.class)) {
                    // An empty string throws StringIndexOutOfBoundsException, which is not caught
                    // and leaves fill.
                    result = jsonObject.getString(fieldName).charAt(0);
                } else if (fieldClass.equals(String.class)) {
                    result = jsonObject.getString(fieldName);
                } else if (fieldClass.equals(Byte[].class) || fieldClass.equals(byte[].class)) {
                    // The field gets the string's bytes in the platform default charset; the text
                    // is not decoded.
                    result = jsonObject.getString(fieldName).getBytes();
                } else if (fieldClass.equals(JSONArray.class)) {
                    result = JsonUtil.get(jsonObject, fieldName);
                } else if (fieldClass.equals(JSONObject.class)) {
                    result = JsonUtil.get(jsonObject, fieldName);
                } else if (ReflectionUtils.isSubclassOf(fieldClass, Enum.class)) {
                    // enum fields are left unset
                } else {
                    // Only a field declared exactly as ArrayList is filled; every array element
                    // must be a JSON object and becomes a Map, and any failure is printed and
                    // leaves the field null, as do all other unlisted types.
                    if (fieldClass.equals(ArrayList.class)) {
                        try {
                            ArrayList arr = (ArrayList) fieldClass.newInstance();
                            JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, fieldName);
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject tmpObject = jsonArray.getJSONObject(i);
                                Map<String, Object> tmpData = ConvertUtil.jsonObjectToMap(tmpObject);
                                arr.add(tmpData);
                            }
                            result = arr;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (typeSerializer != null && result != null) {
                    result = typeSerializer.deserialize(result);
                }
            }
            // Errors from setting one field are printed, and the loop goes on with the next key.
            try {
                Reflector.set(targetObject, result, fieldName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the target class's fields rather than the map's keys, so extra map entries are ignored
     * and fields whose name is absent are left alone; a key present with a null value still
     * reaches Reflector.set.
     */
    public static void fill(Object targetObject, Map<String, Object> jsonObject) throws JSONException, ClassNotFoundException {
        List<Field> fieldList = Reflector.Cache.getFieldList(targetObject.getClass());
        for (Field field : fieldList) {
            String fieldName = field.getName();
            if (!jsonObject.containsKey(fieldName)) continue;
            Class<?> fieldClass = field.getType();
            Object result = null;

            TypeSerializer typeSerializer = Cache.getParserForType(fieldClass);
            if (typeSerializer != null) {
                fieldClass = typeSerializer.getSerializedType();
            }

            // Numeric conversion goes through Util.safeNumber with the field's boxed type.
            if (fieldClass.equals(Byte.class) || fieldClass.equals(byte.class)) {
                result = Util.safeNumber(jsonObject.get(fieldName), Byte.class);
            } else if (fieldClass.equals(Short.class) || fieldClass.equals(short.class)) {
                result = Util.safeNumber(jsonObject.get(fieldName), Short.class);
            } else if (fieldClass.equals(Integer.class) || fieldClass.equals(int.class)) {
                result = Util.safeNumber(jsonObject.get(fieldName), Integer.class);
            } else if (fieldClass.equals(Long.class) || fieldClass.equals(long.class)) {
                // If safeNumber throws, the value must be a String: it is parsed with the pattern
                // yyyy-MM-dd HH:mm:ss in the default time zone, otherwise as a decimal long, so
                // "1500" becomes 1500L; anything else is printed and leaves result null.
                try {
                    result = Util.safeNumber(jsonObject.get(fieldName), Long.class);
                } catch (Exception e) {
                    try {
                        String dateString = (String) jsonObject.get(fieldName);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = sdf.parse(dateString);
                            result = d.getTime();
                        } catch (Exception e1) {
                            result = Long.parseLong(dateString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (fieldClass.equals(Float.class) || fieldClass.equals(float.class)) {
                result = Util.safeNumber(jsonObject.get(fieldName), Float.class);
            } else if (fieldClass.equals(Double.class) || fieldClass.equals(double.class)) {
                result = Util.safeNumber(jsonObject.get(fieldName), Double.class);
            } else if (fieldClass.equals(Boolean.class) || fieldClass.equals(boolean.class)) {
                // A Boolean is used as is; otherwise the value is cast to Integer and only 1
                // counts as true, and a value of another type, such as a Long, throws
                // ClassCastException out of fill.
                try {
                    result = (Boolean) jsonObject.get(fieldName);
                } catch (Exception e) {
                    result = ((int) jsonObject.get(fieldName)) == 1;
                }
            } else if (fieldClass.equals(Character.class) || fieldClass.equals(char.class)) {
                result = ((String) jsonObject.get(fieldName)).charAt(0);
            } else if (fieldClass.equals(String.class)) {
                // The raw value is passed on unconverted, so a non-String value reaches
                // Reflector.set as it is.
                result = jsonObject.get(fieldName);
            } else if (ReflectionUtils.isSubclassOf(fieldClass, Enum.class)) {
                // enum fields are left unset
            }

            if (typeSerializer != null && result != null) {
                result = typeSerializer.deserialize(result);
            }
            // Unlike the JSON overload, exceptions from Reflector.set are not caught here and end
            // the fill.
            Reflector.set(targetObject, result, fieldName);
        }
    }

    /**
     * A null array gives an empty list; each element must be a JSON object, or getJSONObject
     * throws, and unknown keys are dropped because the two-argument fill is used.
     */
    public static <T> List<T> jsonArrayToList(JSONArray jsonArray, Class<T> clazz) throws Exception {
        List<T> list = new ArrayList<T>();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                T obj = clazz.newInstance();
                ModelHelper.fill(obj, jsonObject);
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * A null list gives an empty list; each map fills one new instance through the map overload of
     * fill.
     */
    public static <T> List<T> mapListToList(List<Map<String, Object>> mapList, Class<T> clazz) throws Exception {
        List<T> list = new ArrayList<T>();
        if (mapList != null) {
            int len = mapList.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = mapList.get(i);
                T obj = clazz.newInstance();
                ModelHelper.fill(obj, map);
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Returns null for null input; otherwise creates one instance and fills it from every matching
     * key.
     */
    public static <T> T jsonToObject(JSONObject jsonObject, Class<T> clazz) throws Exception {
        if (jsonObject == null) return null;
        T obj = clazz.newInstance();
        ModelHelper.fill(obj, jsonObject);
        return obj;
    }
}
