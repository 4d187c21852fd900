/*
 * Turns org.json trees into plain Java collections, recursively. JSON objects become HashMaps,
 * arrays become ArrayLists, and any other value, JSONObject.NULL included, is returned as is.
 * processObject dispatches on type and both helpers call back into it for each child.
 */
package com.quaviro.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDeparse {

	public static Object processObject(Object obj){
		if( obj instanceof JSONObject ){
			obj = processJSONObject((JSONObject)obj);
		}
		else if(obj instanceof JSONArray){
			obj = processJSONArray((JSONArray)obj);
		}
		return obj;
	}

	public static HashMap<String, Object> processJSONObject(JSONObject obj){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// If reading a key fails, the entries copied so far are kept and the partial map is
		// returned.
		try{
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = obj.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				Object val = obj.get(key);
				map.put(key, processObject(val));
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return map;
	}
	public static ArrayList<Object> processJSONArray(JSONArray obj){
		ArrayList<Object> list =  new ArrayList<Object>();
		// On failure the list holds the elements converted before it and is still returned.
		try{
			int len = obj.length();
			for(int i=0;i<len;i++){
				Object val = obj.get(i);
				list.add(processObject(val));
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return list;
	}
}
