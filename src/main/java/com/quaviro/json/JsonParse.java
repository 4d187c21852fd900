/*
 * Turns Map and List trees into JSONObject and JSONArray, recursively, the reverse of JsonDeparse.
 * Other values pass through unchanged.
 */
package com.quaviro.json;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParse {
	public static Object processObject(Object obj){
		if( obj instanceof Map ){
			obj = processMap((Map)obj);
		}
		else  if(obj instanceof List){
			obj = processList((List)obj);
		}
		return obj;
	}

	public static JSONObject processMap(Map obj){
		JSONObject jobj = new JSONObject();
		try{
			for(Object key : obj.keySet()){
				Object val = obj.get(key);
				// Each key is cast to String; a non-String key throws, the loop stops and the
				// partly filled object is returned.
				jobj.put((String)key, processObject(val));
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return jobj;
	}

	public static JSONArray processList(List obj){
		JSONArray array = new JSONArray();
		try{
			for(Object val : obj){
				// Nested maps and lists are converted before being added, so the array holds only
				// org.json types for them.
				array.put(processObject(val));
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return array;
	}
}
