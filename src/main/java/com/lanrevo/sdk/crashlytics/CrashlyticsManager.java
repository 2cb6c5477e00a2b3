/*
 * Sets up crash reporting back ends through one lazily created manager. Settings come from
 * callers, either as a type name plus a JSON string or as an enum plus a map. They can also come
 * from the Crashlytics_Config object in the app_config.json asset, which ReadLocalConfig parses
 * into mConfigs and localInit replays through the string init. Each back end class is found by
 * reflection from its CrashlyticsType, given the debug flag, initialised with the application
 * context and cached in mCrashlytics, which isAvailable checks. nativeInit also loads a native
 * library and passes gameId and the data path to native code, falling back to the asset config
 * when either is missing.
 */
package com.lanrevo.sdk.crashlytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lanrevo.sdk.crashlytics.base.CrashlyticsBase;
import com.lanrevo.sdk.crashlytics.base.CrashlyticsType;
import com.lanrevo.sdk.crashlytics.internal.LanrevoCrashlytics;
import com.lanrevo.sdk.tools.ContextUtil;
import com.lanrevo.sdk.tools.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CrashlyticsManager {
    private final String TAG = "CrashlyticsManager";
    /**
     * Created by the first getInstance call; the constructor is private.
     */
    private static CrashlyticsManager mInstance;
    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * Set by localInit before it replays configs, so a later string init with empty params returns
     * at once instead of replaying again.
     */
    private boolean mIsLocalInit = false;
    /**
     * Back ends whose init returned normally, keyed by CrashlyticsType name such as bugly.
     */
    private Map<String, CrashlyticsBase> mCrashlytics = null;
    /**
     * Per-type Android settings as JSON text, keyed by the lowercased Crashlytics_Config key;
     * filled by ReadLocalConfig.
     */
    private Map<String, String> mConfigs = null;

    private CrashlyticsManager() {
        if (mCrashlytics == null) {
            mCrashlytics = new HashMap<>();
        }

        if (mContext == null) {
            mContext = ContextUtil.getApplicationContext();
        }
    }

    public static CrashlyticsManager getInstance() {
        if (null == mInstance) {
            mInstance = new CrashlyticsManager();
        }

        return mInstance;
    }

    public void setDebug(boolean flag) {
        mDebug = flag;
        LanrevoCrashlytics.SetDebug(flag);
    }

    /**
     * Any failure here, including a native library that cannot be loaded, is logged and swallowed,
     * so callers get no signal of whether setup happened.
     */
    public void nativeInit(String gameId, String pathToDataDirectory) {
        try {
            System.loadLibrary("LanrevoCrashlytics");
            ReadLocalConfig();
            // A null or empty gameId or path skips the native call and starts the back ends from
            // the asset config instead.
            if (gameId == null || pathToDataDirectory == null || gameId.isEmpty() || pathToDataDirectory.isEmpty()) {
                localInit();
            } else {
                nativeInitialize(gameId, pathToDataDirectory);
            }
        } catch (Throwable t) {
            Log.e(TAG, "nativeInit, Throwable: " + t.toString());
        }
    }

    private static native void nativeInitialize(String version, String pathToDataDirectory);

    @SuppressLint("DefaultLocale")
    public void init(String type, String params) {
        // Empty params mean use the asset config; once local init has run this returns, so the
        // back ends are not started twice.
        if (params == null || params.isEmpty()) {
            if (mIsLocalInit) {
                return;
            }

            if (mDebug) {
                Log.d(TAG, "init, parameters is null, use localInit ");
            }

            ReadLocalConfig();
            localInit();
            return;
        }

        try {
            // The type is lowercased to match the enum constants, so "Firebase" finds firebase; an
            // unknown name or bad JSON throws and is logged only in debug mode.
            init(Enum.valueOf(CrashlyticsType.class, type.toLowerCase()), JsonUtil.jsonToHashMap(new JSONObject(params)));
        } catch (Throwable t) {
            if (mDebug) {
                Log.w(TAG, "init, Throwable: " + t.toString());
            }
        }
    }

    public void init(CrashlyticsType type, HashMap<String, Object> params) {
        if (mContext == null) {
            mContext = ContextUtil.getApplicationContext();
        }

        if (null == params) {
            if (mDebug) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }
        String cType = type.getName();
        String cClazzName = type.getClazzName();
        try {
            // Implementation classes live in a sub-package named after the crashlytics type
            Class clazz = Class.forName("com.lanrevo.sdk.crashlytics." + cType + "." + cClazzName);
            Object crashlytics = null;
            Method method = null;
            // A cached instance is reused, so calling init again for the same type re-runs init on
            // the same object with the new params.
            if (mCrashlytics.containsKey(cType)) {
                crashlytics = mCrashlytics.get(cType);
            } else {
                // Prefer a static getInstance declared on the class itself; invoke ignores the
                // receiver for a static method, and without one the no-arg constructor is used.
                try {
                    method = clazz.getDeclaredMethod("getInstance");
                } catch (NoSuchMethodException e) {
                }
                if (method != null) {
                    crashlytics = method.invoke(clazz);
                }

                if (null == crashlytics) {
                    crashlytics = clazz.newInstance();
                }
            }

            // getMethod also finds the public setDebug inherited from CrashlyticsBase, so the
            // manager's flag reaches the back end before its init runs.
            method = clazz.getMethod("setDebug", boolean.class);
            if (method != null) {
                method.invoke(crashlytics, mDebug);
            }

            // init must be declared on the implementation class itself, because getDeclaredMethod
            // does not search superclasses.
            method = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
            method.invoke(crashlytics, mContext, params);
            // Reached only if init returned normally and the object is a CrashlyticsBase, so
            // isAvailable reports only back ends that started without throwing.
            mCrashlytics.put(type.getName(), (CrashlyticsBase) crashlytics);
        } catch (Throwable t) {
            if (mDebug) {
                Log.w(TAG, "init, can not init: " + cType + ", from " + cClazzName + ", Throwable: " + t.toString());
            }
        }
    }

    private void ReadLocalConfig() {
        try {
            if (mContext == null) {
                mContext = ContextUtil.getApplicationContext();
            }
            // The asset is read fully into memory and decoded as UTF-8; a missing file or
            // malformed JSON is logged and leaves mConfigs unchanged.
            InputStream is = mContext.getResources().getAssets().open("app_config.json");
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len;
            while ((len = is.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
            }

            byteStream.flush();
            is.close();
            String json = new String(byteStream.toByteArray(), "UTF-8");

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("Crashlytics_Config")) {
                if (mConfigs == null) {
                    mConfigs = new HashMap<>();
                }

                JSONObject configs = jsonObject.getJSONObject("Crashlytics_Config");
                Iterator<String> keys = configs.keys();

                while (keys.hasNext()) {
                    try {
                        String key = keys.next().toString();
                        if (key == null || key.isEmpty()) {
                            continue;
                        }

                        // A key without an Android object throws here and is skipped; others are
                        // stored lowercased, overwriting an earlier entry with the same key.
                        JSONObject config = configs.getJSONObject(key).getJSONObject("Android");
                        if (config != null) {
                            mConfigs.put(key.toLowerCase(), config.toString());
                        }
                    } catch (Throwable t) {
                        if (mDebug) {
                            Log.w(TAG, "localInit, JSONObject Throwable: " + t.toString());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "ReadLocalConfig, Exception: " + ex.toString());
        }
    }

    public void localInit() {
        try {
            // The flag is set before the early return, so even an empty config marks local init as
            // done.
            mIsLocalInit = true;
            if (mConfigs == null || mConfigs.isEmpty()) {
                return;
            }

            for (String type : mConfigs.keySet()) {
                String config = mConfigs.get(type);
                // Each stored value is non-empty JSON text, so this takes the parsing branch of
                // init rather than coming back into localInit.
                init(type, config);
            }
        } catch (Throwable t) {
            if (mDebug) {
                Log.w(TAG, "localInit, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Matches the map key exactly, so callers must pass the lowercase type name, such as firebase.
     */
    public boolean isAvailable(String type) {
        if (mCrashlytics.containsKey(type)) {
            return true;
        }
        return false;
    }

    public void PS() {}
}
