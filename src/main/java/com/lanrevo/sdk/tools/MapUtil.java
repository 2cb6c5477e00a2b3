/*
 * Reads map entries as a String or int with defaults instead of exceptions. A null map, a missing
 * key or an unconvertible value gives an empty string or 0.
 */
package com.lanrevo.sdk.tools;

import android.util.Log;

import java.util.Map;

public class MapUtil {

	public static String getStringValue(Map<String, Object> map, String key) {
		String value = "";
		try {
			if (map != null) {
				value = map.get(key).toString();
			}
		} catch (Throwable t) {
    		Log.w("MapUtil", "getStringValue, Throwable: " + t.toString());
    	}
		return (value == null) ? "" : value;
	}

	public static int getIntValue(Map<String, Object> map, String key) {
		int value = 0;
		try {
			if (map!= null) {
				// Parses the value's text, so Integer 42 gives 42, but Double 3.0 prints as 3.0,
				// fails to parse and gives 0.
				value = Integer.parseInt(map.get(key).toString());
			}
		} catch (Throwable t) {
    		Log.w("MapUtil", "getIntValue, Throwable: " + t.toString());
    	}
		return value;
	}
	
}
