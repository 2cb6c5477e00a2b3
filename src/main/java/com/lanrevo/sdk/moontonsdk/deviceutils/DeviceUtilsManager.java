/*
 * Reads device values by method name through reflection. GetValue loads ShareDeviceUtils by class
 * name and caches the object from its static getInstance, building one with a no-argument
 * constructor if getInstance returns null. It then calls the no-argument method named funcName on
 * that object and returns the result as a string.
 */
package com.lanrevo.sdk.moontonsdk.deviceutils;

import android.util.Log;

import java.lang.reflect.Method;

public class DeviceUtilsManager {

    private static final String TAG = "DeviceUtilsManager";
    private static Object ShareDeviceUtilsObj = null;
    private static boolean mDebug = true;

    public static void setDebug(boolean isDebug) {
        mDebug = isDebug;
        ShareDeviceUtils.getInstance().setDebug(mDebug);
    }

    public static void Init() {
    }

    public static String GetValue(String funcName) {
        String result = "";
        try {
            Class sClass = Class.forName("com.lanrevo.sdk.moontonsdk.deviceutils." + "ShareDeviceUtils");
            if (ShareDeviceUtilsObj == null) {
                Method getInstanceMethod = sClass.getDeclaredMethod("getInstance");
                if (getInstanceMethod != null) {
                    // getInstance is static, so the receiver passed to invoke is ignored.
                    ShareDeviceUtilsObj = getInstanceMethod.invoke(sClass);
                }
                if (ShareDeviceUtilsObj == null) {
                    ShareDeviceUtilsObj = sClass.newInstance();
                }
            }
            if (ShareDeviceUtilsObj != null) {
                Method m = sClass.getDeclaredMethod(funcName);
                if (m != null) {
                    // String.valueOf turns a null return into the text "null".
                    result = String.valueOf(m.invoke(ShareDeviceUtilsObj));
                }
            }
        } catch (Exception e) {
            // A missing class or method, or a failed call, leaves the result as an empty string
            // and is logged only in debug mode.
            if (mDebug) {
                Log.e(TAG, "GetValue funcName " + funcName + ", Exception: " + e);
            }
        }
        return result;
    }

}
