/*
 * Converts org.json trees into plain Java collections, and flat string maps into JSON text.
 * jsonToHashMap and jsonToList call each other recursively, so nested objects become HashMaps and
 * nested arrays become ArrayLists at any depth. Other values are kept as org.json returned them. A
 * value that fails to read is logged and left out rather than aborting the whole conversion.
 */
package com.lanrevo.sdk.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	public static HashMap<String, Object> jsonToHashMap(JSONObject json) {
		HashMap<String, Object> res = null;

		// Compared by reference against the JSONObject.NULL sentinel; in that case the method
		// returns null instead of a map.
		if (json != JSONObject.NULL) {
			res = new HashMap<String, Object>();
			Iterator<String> jsonKeys = json.keys(); 
			while (jsonKeys.hasNext()) {
				String jsonKey = jsonKeys.next();
				try {
					Object jsonValue = json.get(jsonKey);
					if (jsonValue instanceof JSONArray) {
						jsonValue = jsonToList((JSONArray) jsonValue);
					} else if (jsonValue instanceof JSONObject) {
						jsonValue = jsonToHashMap((JSONObject) jsonValue);
					}

					// A nested conversion that returned null is not stored, so the key is absent
					// rather than mapped to null.
					if (jsonValue != null) {
						res.put(jsonKey, jsonValue);
					}
				} catch (Throwable throwable) {
	        		Log.e("JsonUtil", "jsonToHashMap, Throwable: " + throwable.toString());
	        	}
			}
		}
		return res;
	}

	public static List<Object> jsonToList(JSONArray jsonArray) {
		List<Object> res = null;
		if (jsonArray != JSONObject.NULL) {
			res = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					Object jsonArrayValue = jsonArray.get(i);
					if (jsonArrayValue instanceof JSONArray) {
						jsonArrayValue = jsonToList((JSONArray) jsonArrayValue);
					} else if (jsonArrayValue instanceof JSONObject) {
						jsonArrayValue = jsonToHashMap((JSONObject) jsonArrayValue);
					}
					if (jsonArrayValue != null) {
						res.add(jsonArrayValue);
					}
				} catch (Throwable throwable) {
	        		Log.e("JsonUtil", "jsonToList, Throwable: " + throwable.toString());
	        	}
			}
		}
		return res;
	}

	/**
	 * Returns an empty string for a null or empty map. Otherwise it returns a JSON object whose
	 * values are all strings, e.g. a map of a to "1" gives {"a":"1"}.
	 */
	public static String MapToJson(HashMap<String, String> params) {
		String JSONOut = "";
		if (params != null && !params.isEmpty()) {
			JSONObject reqJson = new JSONObject();
			for (String key : params.keySet()) {
				try {
					reqJson.put(key, params.get(key));
				} catch (Exception e) {
					android.util.Log.e("JsonUtil", "MapToJson, JSONString  Exception: " + e);
				}
			}
			JSONOut = reqJson.toString();
		}
		return JSONOut;
	}

}
