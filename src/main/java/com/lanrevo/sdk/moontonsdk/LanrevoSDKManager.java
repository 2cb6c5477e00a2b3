/*
 * Keeps one shared instance whose constructor loads the LanrevoSDK library, and passes each public
 * call's arguments straight to a matching static native method. If the load fails, the failure is
 * only logged, and later calls reach natives that are not linked. The error each such call raises
 * is caught and logged by its wrapper.
 */
package com.lanrevo.sdk.moontonsdk;

import android.util.Log;

/**
 * Singleton front end to the native LanrevoSDK library; every public call forwards to a static
 * native method and logs instead of throwing.
 */
public class LanrevoSDKManager {

    private final String TAG = "LanrevoSDKManager";
    private boolean mDebug = false;
    private static LanrevoSDKManager mInstance = null;

    private LanrevoSDKManager() {
        try {
            // A failed load raises UnsatisfiedLinkError, an Error, so the catch takes any Throwable.
            System.loadLibrary("LanrevoSDK");
        } catch (Throwable e) {
            Log.e(TAG, "LanrevoSDKManager Alloc LoadLibrary DataReport Exception: " + e);
        }
    }

    public static LanrevoSDKManager getInstance() {
        // The first call creates the instance and so triggers the library load; every later call
        // returns that same object.
        if (mInstance == null)
            mInstance = new LanrevoSDKManager();

        return mInstance;
    }

    public void setDebug(boolean _isDebug) {
        try {
            nativeSetDebug(_isDebug);
        }
        catch (Throwable e) {
            Log.e(TAG, "setDebug, Throwable: " + e.toString());
        }
    }

    public void init(String appId, String appKey)
    {
        try {
            // Null ids stop here, before the three-argument overload repeats the same check.
            if(appId == null || appKey == null) {
                Log.e(TAG, "AppId or AppKey is NULL");
                return;
            }
            // Supplies a fixed config endpoint as the url and otherwise behaves like the
            // three-argument overload.
            init(appId, appKey, "http://192.168.60.103:10101/app_config");
        } catch (Throwable e) {
            Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }

    public void init(String appId, String appKey, String url)
    {
        try {
            // Only the ids are checked, so a null url reaches nativeInit unchanged.
            if(appId == null || appKey == null) {
                Log.e(TAG, "AppId or AppKey is NULL");
                return;
            }
            nativeInit(appId, appKey, url);
        } catch (Throwable e) {
            Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }

    public void update(float deltaTime)
    {
        try {
            nativeUpdate(deltaTime);
        }
        catch (Throwable e) {
            Log.e(TAG, "update, Throwable: " + e.toString());
        }
    }

    public void onApplicationPause(boolean pauseOrResume)
    {
        try {
            // The caller's pauseOrResume value is what the native side receives as its pause flag.
            nativeOnApplicationPause(pauseOrResume);
        } catch (Throwable e) {
            Log.e(TAG, "onApplicationPause, Throwable: " + e.toString());
        }
    }

    private static native void nativeSetDebug(boolean _isDebug);
    private static native void nativeInit(String appId, String appKey, String url);
    private static native void nativeUpdate(float deltaTime);
    private static native void nativeOnApplicationPause(boolean pause);
}
