/*
 * Thin wrappers over a private SharedPreferences file named by storeFile. A null context or any
 * thrown Exception or Error becomes a no-op or a returned default.
 */
package com.dorvalor.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil{
	public static void putString(Context context, String storeFile,  String key, String value) {
		if(context == null) {
			return;
		}

		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(storeFile, Context.MODE_PRIVATE).edit();
			// String.valueOf turns a null value into the four-character string "null".
			editor.putString(key, String.valueOf(value));
			// apply writes to disk asynchronously, so failures in that write never reach the catch
			// blocks.
			editor.apply();
		} catch (Exception e) {
			// write failures are ignored
		} catch (Error e) {
			// write failures are ignored
		}
	}

	public static Long getLong(Context context, String storeFile, String key, Long defaultValue) {
		if(context == null) {
			// With no context this returns 0, not defaultValue.
			return 0L;
		}

		try {
			return context.getSharedPreferences(storeFile, Context.MODE_PRIVATE).getLong(key, defaultValue);
		} catch (Error | Exception e) {
			return defaultValue;
		}
	}

	public static String getString(Context context, String storeFile, String key, String defaultValue) {
		if(context == null) {
			// With no context this returns null, not defaultValue.
			return null;
		}

		try {
			return context.getSharedPreferences(storeFile, Context.MODE_PRIVATE).getString(key, defaultValue);
		} catch (Exception | Error e) {
			return defaultValue;
		}
	}
}
