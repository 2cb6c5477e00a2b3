/*
 * Static helpers that reach the Application without being handed a Context, and that report
 * external storage state and system directory paths. getApplication reads the Application by
 * reflection from the framework's ActivityThread, and getApplicationContext builds on it. Every
 * method catches any Throwable, logs it, and falls back to null, false or an empty string.
 */
package com.lanrevo.sdk.tools;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class ContextUtil {
	public static Application getApplication() {
		Application application = null;
		try {
			// Reflection is needed because ActivityThread is not public API. currentActivityThread
			// is static, hence the null receiver below.
			final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			final Method method = activityThreadClass.getMethod("currentActivityThread");
			final Object thread = method.invoke(null, (Object[]) null);
			final Method getApplication = activityThreadClass.getMethod("getApplication");
			application = (Application) getApplication.invoke(thread, (Object[]) null);
		} catch (Throwable e) {
			Log.e("ContextUtil", "getApplication, Throwable: " + e.toString());
		}
		return application;
	}

	public static Context getApplicationContext() {
		Context context = null;
		try {
			// If getApplication returned null, the NullPointerException is caught and null is
			// returned.
			context = getApplication().getApplicationContext();
		} catch (Throwable e) {
			Log.e("ContextUtil", "getApplicationContext, Throwable: " + e.toString());
		}
		return context;
	}
	
	public static boolean isExternalStorageReadOnly() {
		boolean bRet = false;
		try {
			String extStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState))	{
				bRet = true;
			}
		} catch (Throwable e) {
			Log.e("ContextUtil", "isExternalStorageReadOnly, Throwable: " + e.toString());
		}
		return bRet;
	}
	
	public static boolean isExternalStorageAvailable() {
		boolean bRet = false;
		try {
			String extStorageState = Environment.getExternalStorageState();
			// Only a read-write mount counts here. A read-only mount (MEDIA_MOUNTED_READ_ONLY)
			// makes this false while isExternalStorageReadOnly returns true.
			if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
				bRet = true;
			}
		} catch (Throwable e) {
			Log.e("ContextUtil", "isExternalStorageAvailable, Throwable: " + e.toString());
		}
		return bRet;
	}

    public static String getExternalStoragePath() {
        // An empty string, not null, signals failure to callers of both path getters.
        String externalStoragePath = "";
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            externalStoragePath = sdDir.getAbsolutePath();
        } catch (Throwable e) {
            Log.e("ContextUtil", "isExternalStorageAvailable, Throwable: " + e.toString());
        }
        return externalStoragePath;
    }
    
    public static String getDownloadCachePath() {
        String downloadCachePath = "";
        try {
            File downloadCacheDir = Environment.getDownloadCacheDirectory();
            downloadCachePath = downloadCacheDir.getAbsolutePath();
        } catch (Throwable e) {
            Log.e("ContextUtil", "isExternalStorageAvailable, Throwable: " + e.toString());
        }
        return downloadCachePath;
    }
}
