/*
 * Null-tolerant getters for org.json objects and arrays that fall back to a caller default when a
 * key or index is missing or holds JSON null. Typed variants convert the raw value through Util.
 * All keyed getters go through get(JSONObject, String, Object), and all index getters go through
 * get(JSONArray, int, Object). Helpers at the end map Java null to JSONObject.NULL and back.
 */
package com.quaviro.json;

import com.quaviro.sled.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static Object get(JSONObject obj, String key){
		return get(obj, key, null);
	}

	/**
	 * A null object, a missing key and a key holding JSONObject.NULL all yield dft.
	 */
	public static Object get(JSONObject obj, String key, Object dft){
		if(obj != null){
			if(obj.has(key)) {
				Object value = obj.opt(key);
				if(value != null && value != JSONObject.NULL) return value;
				else return dft;
			}
		}
		return dft;
	}

	public static String getString(JSONObject obj, String key){
		return getString(obj, key, null);
	}

	/**
	 * Non-string values are turned into text with toString, e.g. 5 gives "5".
	 */
	public static String getString(JSONObject obj, String key, String dft){
		Object value = get(obj, key, dft);
		if(value  == null) return dft;
		return value.toString();
	}

	/**
	 * The element must be a String or absent; no conversion is done here.
	 */
	public static String getString(JSONArray obj, int index){
		return (String)get(obj, index, null);
	}

	public static String getString(JSONArray obj, int index, String dft){
		return (String)get(obj, index, dft);
	}

	public static Boolean getBoolean(JSONObject obj, String key){
		// A missing key reads as false.
		return getBoolean(obj, key, false);
	}

	public static Boolean getBoolean(JSONObject obj, String key, Boolean dft){
		Object value = get(obj, key, dft);
		return Util.getBoolean(value, dft);
	}


	public static Integer getInteger(JSONObject obj, String key){
		// A missing key reads as 0.
		return getInteger(obj, key, 0);
	}

	public static Integer getInteger(JSONObject obj, String key, Integer dft){
		Object value = get(obj, key, dft);
		return Util.getInteger(value, dft);
	}

	public static Long getLong(JSONObject obj, String key){
		return getLong(obj, key, 0l);
	}

	public static Long getLong(JSONObject obj, String key, Long dft){
		Object value = get(obj, key, dft);
		return Util.getLong(value, dft);
	}

	public static Double getDouble(JSONObject obj, String key){
		// The literal 0 is boxed to an Integer to match the overload's Integer default.
		return getDouble(obj, key, 0);
	}

	/**
	 * Any Number, the Integer default included, is widened, so a missing key with default 0 gives
	 * 0.0. Other non-null values go through a plain cast.
	 */
	public static Double getDouble(JSONObject obj, String key, Integer dft){
		Object value = get(obj, key, dft);
		if(value instanceof Number) return ((Number)value).doubleValue();
		return (Double)value;
	}

	public static Date getDate(JSONObject obj, String key){
		return getDate(obj, key, null);
	}

	public static Date getDate(JSONObject obj, String key, Date dft){
		Object value = get(obj, key, dft);
		return Util.getDate(value,dft);
	}

	public static JSONObject getJSONObject(JSONObject obj, String key){
		return getJSONObject(obj, key, null);
	}

	/**
	 * A String value is parsed as JSON text, giving null if parsing fails. Any other value,
	 * including a JSONArray default, gives null.
	 */
	public static JSONObject getJSONObject(JSONObject obj, String key, JSONArray dft){
		Object value = get(obj, key, dft);
		if(value instanceof JSONObject){
			return (JSONObject)value;
		}
		else if(value instanceof  String){
			JSONObject jsonObject = null;
			try{
				jsonObject = new JSONObject((String)value);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return jsonObject;
		}
		else{
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject obj, String key){
		return getJSONArray(obj, key, null);
	}

	/**
	 * The stored value must be a JSONArray or absent.
	 */
	public static JSONArray getJSONArray(JSONObject obj, String key, JSONArray dft){
		return (JSONArray)get(obj, key, dft);
	}


	public static JSONObject getJSONObject(JSONArray obj, int index){
		return (JSONObject)get(obj, index, null);
	}

	public static JSONObject getJSONObject(JSONArray obj, int index, JSONObject dft){
		return (JSONObject)get(obj, index, dft);
	}

	public static JSONArray getJSONArray(JSONArray obj, int index){
		return (JSONArray)get(obj, index, null);
	}

	public static JSONArray getJSONArray(JSONArray obj, int index, JSONObject dft){
		return (JSONArray)get(obj, index, dft);
	}

	/**
	 * The array must not be null. opt gives null for an index out of range, so such an index
	 * yields dft just as a JSON null does.
	 */
	public static Object get(JSONArray obj, int index, Object dft){
		Object value = obj.opt(index);
		if(value != null && value != JSONObject.NULL) return value;
		else return dft;
	}

	/**
	 * Always stores the key; a null val is written as JSONObject.NULL, so the key stays present.
	 */
	public static void putIfNull(JSONObject obj, String key, Object val) throws JSONException {
		if(val == null) {
			obj.put(key, JSONObject.NULL);
		}
		else{
			obj.put(key, val);
		}
	}

	/**
	 * val to (JSONObject.NULL if val is null)
	 */
	public static Object checkNull(Object val){
		if(val == null) val = JSONObject.NULL;
		return val;
	}

	public static boolean isNull(Object obj){
		return obj == null || obj == JSONObject.NULL;
	}

	/**
	 * Matches keys case-insensitively and returns the first match in iteration order, e.g.
	 * "userid" finds "UserId". Returns null when no key matches.
	 */
	public static Object getNoCasePascalKey(JSONObject obj, String key) throws JSONException {
		Iterator<String> iterator = obj.keys();

		while(iterator.hasNext()){
			String originKey = iterator.next();
			if(key.toLowerCase().equals(originKey.toLowerCase())){
				return obj.get(originKey);
			}
		}
		return null;
	}

	/**
	 * The object's keys and values as text; a JSON null gives null.
	 */
	public static HashMap<String, String> jsonToMap(JSONObject obj){
		HashMap<String, String> map = new HashMap<>();
		Iterator<String> iterator = obj.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			Object val = obj.opt(key);
			// Nested objects and arrays appear as their JSON text, and numbers as their toString
			// form, e.g. 3 becomes "3".
			map.put(key, isNull(val) ? null : val.toString());
		}
		return map;
	}
}
