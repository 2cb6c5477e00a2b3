/*
 * Routes analytics calls both to a native library and to per-channel AnalyticsBase objects, which
 * it finds by reflection and keeps in mAnalyticses keyed by AnalyticsType name. Construction loads
 * the library and reads app_config.json from assets. Each channel's Android app-id object is kept
 * as JSON text in mAppIds, and each event token is handed to native code. The init overloads
 * create or reuse a channel object, pass it the debug flag, Context and app ids, and only then
 * register it; localInit replays init for every channel read from the config. Event tracking,
 * listener setup and lifecycle calls then fan out over the registered channels.
 */
package com.lanrevo.sdk.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrevo.sdk.analytics.base.AnalyticsBase;
import com.lanrevo.sdk.analytics.base.AnalyticsType;
import com.lanrevo.sdk.analytics.base.IAnalyticsListener;
import com.lanrevo.sdk.tools.ContextUtil;
import com.lanrevo.sdk.tools.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsManager {
    private final String TAG = "AnalyticsManager";
    /**
     * Copied into each channel by init through its setDebug; most failures below are logged only
     * while this is true.
     */
    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * Set only after nativeInitialize returns without throwing; the three-argument trackEvent
     * passes events to nativeLanrevoTrackEvent only while it is true.
     */
    private boolean mNativeTrackEvent = false;
    private String mAppId = null;
    /**
     * Set at the start of localInit so that a later init call with empty app ids does not run the
     * config again.
     */
    private boolean mIsLocalInit = false;
    /**
     * Channel objects keyed by AnalyticsType.getName(); init adds an entry after a successful
     * channel init, and setListener adds entries without one.
     */
    private Map<String, AnalyticsBase> mAnalyticses = null;
    /**
     * Lower-cased channel keys from the config's Analytics_Config, each mapped to the JSON text of
     * its Android object; stays null when the config has no such section.
     */
    private Map<String, String> mAppIds = null;
    private Map<String, String> mEvents = null;

    private static AnalyticsManager mInstance = null;

    /**
     * The first call creates the instance, which also loads the library and reads the config;
     * later calls return the same object.
     */
    public static AnalyticsManager getInstance() {
        if(null==mInstance) {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    private AnalyticsManager() {
        if(mAnalyticses == null) {
            mAnalyticses = new HashMap<>();
        }

        // The library is loaded and the asset config read once, at construction, so mAppIds and
        // the native event tokens exist before any localInit call.
        try {
            System.loadLibrary("LanrevoAnalytics");
        } catch (Throwable e) {
            // A failed load is only logged and ReadLocalConfig still runs; each nativeSaveEvents
            // call then throws UnsatisfiedLinkError, which the per-event catch takes.
            Log.e(TAG, "loadLibrary, Throwable: " + e.toString());
        }
        ReadLocalConfig();
    }

    public void setDebug(boolean enable) {
        mDebug = enable;
    }

    /**
     * Expects assets/app_config.json shaped as {"Analytics_Config": {channel: {"Android": {...}}},
     * "Events_Config": {channel: {event: {"AndroidToken": token}}}}, and either section may be
     * absent. A missing or unparsable file lands in the outer catch and leaves both maps as they
     * were. During construction mDebug is still false, so the per-entry warnings are not logged
     * then.
     */
    private void ReadLocalConfig() {
        try {
            // Falls back to the application context; if that is null too, the NullPointerException
            // from the next line goes to the outer catch.
            if(null==mContext) {
                mContext = ContextUtil.getApplicationContext();
            }

            InputStream inputStream = mContext.getResources().getAssets().open("app_config.json");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while((n=inputStream.read(buffer))!=-1) {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            byteArrayOutputStream.flush();
            inputStream.close();
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes correctly.
            String jsonString = new String(byteArrayOutputStream.toByteArray(), "UTF-8");

            JSONObject jsonNode = new JSONObject(jsonString);

            String TAG_ANALYTICS_CONFIG = "Analytics_Config";
            if(jsonNode.has(TAG_ANALYTICS_CONFIG)) {
                if(mAppIds == null) {
                    mAppIds = new HashMap<>();
                }

                JSONObject analyticsConfigNode = jsonNode.getJSONObject(TAG_ANALYTICS_CONFIG);
                Iterator<?> jsonKeys = analyticsConfigNode.keys();
                String keyStr;
                while (jsonKeys.hasNext()) {
                    try {
                        keyStr = jsonKeys.next().toString();
                        if(keyStr != null && !keyStr.isEmpty()) {
                            // getJSONObject throws when the channel entry or its Android member is
                            // missing or is not an object; that channel is then skipped by the
                            // catch below while the others still load.
                            JSONObject appIdsJsonNode = analyticsConfigNode.getJSONObject(keyStr);
                            appIdsJsonNode = appIdsJsonNode.getJSONObject("Android");
                            if(appIdsJsonNode != null) {
                                // Only the key is lower-cased, e.g. "MyChannel" is stored as
                                // "mychannel". The value is the Android object re-serialised as
                                // text, which init(String, String) later parses back.
                                mAppIds.put(keyStr.toLowerCase(), appIdsJsonNode.toString());
                            }
                        }
                    }catch (Throwable e) {
                        if(mDebug) {
                            Log.w(TAG, "localInit, JSONObject Throwable: " + e.toString());
                        }
                    }
                }
            }

            String TAG_EVENTS_CONFIG = "Events_Config";
            if(jsonNode.has(TAG_EVENTS_CONFIG)) {
                if(mEvents == null) {
                    mEvents = new HashMap<>();
                }
                JSONObject eventsConfigNode = jsonNode.getJSONObject(TAG_EVENTS_CONFIG);
                Iterator<?> eventConfigsJsonKeys = eventsConfigNode.keys();
                String eventStr;
                while (eventConfigsJsonKeys.hasNext()) {
                    try {
                        eventStr = eventConfigsJsonKeys.next().toString();
                        if(eventStr != null && !eventStr.isEmpty()) {
                            // A failure on one channel or on one event is caught at its own level,
                            // so the rest of Events_Config is still read.
                            JSONObject eventJsonNode = eventsConfigNode.getJSONObject(eventStr);
                            if(eventJsonNode != null) {
                                Iterator<?> eventJsonKeys = eventJsonNode.keys();
                                String eventName;
                                String eventToken;
                                while(eventJsonKeys.hasNext()) {
                                    try {
                                        eventName = eventJsonKeys.next().toString();
                                        if(eventName != null && !eventName.isEmpty()) {
                                            JSONObject tokenJsonNode = eventJsonNode.getJSONObject(eventName);
                                            eventToken = tokenJsonNode.getString("AndroidToken");
                                            if(!(eventToken == null || eventToken.isEmpty())) {
                                                // The channel key keeps its original case while the
                                                // event name is lower-cased, e.g. channel
                                                // "MyChannel" with event "Level_Up" is saved as
                                                // ("MyChannel", "level_up", token); empty tokens are
                                                // not saved.
                                                nativeSaveEvents(eventStr, eventName.toLowerCase(), eventToken);
                                            }
                                        }
                                    }catch (Throwable e) {
                                        if(mDebug) {
                                            Log.w(TAG, "ReadLocalConfig2, JSONObject Throwable: " + e.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Throwable e) {
                        if(mDebug) {
                            Log.w(TAG, "ReadLocalConfig1, JSONObject Throwable: " + e.toString());
                        }
                    }
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "ReadLocalConfig, Exception: " + e.toString());
        }
    }

    private static native void nativeSaveEvents(String analyticsName, String eventName, String token);

    /**
     * A null or empty code or buildId falls back to localInit instead of native initialisation. A
     * load or native failure is logged and leaves mNativeTrackEvent false.
     */
    public void nativeInit(String code, String buildId) {
        try {
            System.loadLibrary("LanrevoAnalytics");
            if( code == null || buildId == null
                    || code.isEmpty() || buildId.isEmpty() )
            {
                localInit();
                return;
            }
            nativeInitialize(code, buildId);
            mNativeTrackEvent = true;
        }catch (Throwable e) {
            Log.e(TAG, "nativeInit, Throwable: " + e.toString());
        }
    }

    @SuppressLint("DefaultLocale")
    public void init(String analyticsName, String appIds) {
        if (appIds == null || appIds.isEmpty()) {
            if (mIsLocalInit) {return;}
            if (mDebug) {Log.d(TAG, "init, parameters is null, use localInit");}
            localInit();
        }else {
            try {
                AnalyticsType analyticsType = Enum.valueOf(AnalyticsType.class, analyticsName.toLowerCase());
                JSONObject jsonObject = new JSONObject(appIds);
                HashMap<String, Object> map = JsonUtil.jsonToHashMap(jsonObject);
                init(analyticsType, map);
            } catch (Throwable e) {
                if(mDebug) { Log.w(TAG, "init, Throwable: " + e.toString()); }
            }
        }
    }

    /**
     * Reuses a registered channel object or makes a new one, then calls setDebug and init(Context,
     * HashMap) on it. The object is stored in mAnalyticses only if init returns without throwing,
     * so a channel whose init fails stays unregistered. Calling this again for a registered
     * channel runs its init again on the same object. A null analyticsType throws at getName,
     * outside the try.
     */
    public void init(AnalyticsType analyticsType, HashMap<String, Object> appIds) {
        if(null==mContext) {
            mContext = ContextUtil.getApplicationContext();
        }

        if (appIds == null) {
            if (mDebug) Log.e(TAG, "init, parameters is null");
            return;
        }

        String analyticsName = analyticsType.getName();
        String analyticsClass = analyticsType.getClazzName();

        try {
            // The class is found as com.lanrevo.sdk.analytics.<name>.<clazzName>, so the package
            // and class names must stay in step with AnalyticsType.
            Class<?> cls = Class.forName("com.lanrevo.sdk.analytics."+analyticsName+"."+analyticsClass);
            Object object = null;
            if(mAnalyticses.containsKey(analyticsName)) {
                object = mAnalyticses.get(analyticsName);
            }else {
                // A channel class with no declared getInstance is made with its no-arg constructor.
                Method method = null;
                try {
                    method = cls.getDeclaredMethod("getInstance");
                } catch (NoSuchMethodException e) {
                }
                if (method != null) {
                    // For a static getInstance the Class passed as receiver is ignored; a null
                    // result falls through to construction below.
                    object = method.invoke(cls);
                }

                if (object == null) {
                    object = cls.newInstance();
                }
            }

            // getMethod also finds a public setDebug inherited from a superclass. The init below
            // is looked up with getDeclaredMethod, so the channel class must declare it itself.
            Method setDebugMethod = cls.getMethod("setDebug", boolean.class);
            if(setDebugMethod != null) {
                setDebugMethod.invoke(object, mDebug);
            }

            Method methodInit = cls.getDeclaredMethod("init", Context.class, HashMap.class);
            methodInit.invoke(object, mContext, appIds);
            // The cast fails for a class that is not an AnalyticsBase, so such a class is never
            // registered.
            mAnalyticses.put(analyticsName, (AnalyticsBase) object);
        } catch (Throwable e) {
            if(mDebug) {Log.w(TAG, "init, can not init: " + analyticsName + ", from " + analyticsClass + ", Throwable: " + e.toString());}
        }
    }

    private static native void nativeInitialize(String code, String buildId);

    /**
     * Runs init(String, String) for each channel read from Analytics_Config. Those values are
     * never empty, so each call takes the JSON branch and does not come back here. With no config
     * entries it only sets mIsLocalInit.
     */
    public void localInit() {
        try{
            mIsLocalInit = true;
            if(mAppIds == null || mAppIds.isEmpty()) { return; }
            for(String key : mAppIds.keySet()) {
                init(key, mAppIds.get(key));
            }
        } catch (Throwable e) {
            if(mDebug) {Log.w(TAG, "localInit, Throwable: " + e.toString()); }
        }
    }

    /**
     * True for any registered key, including channel objects that setListener created without
     * running init.
     */
    public boolean isAvailable(String analyticsName) {
        if (mAnalyticses.containsKey(analyticsName)) return true;

        return false;
    }

    public void setListener() {
        // Each callback forwards to the native library; the UnsatisfiedLinkError from an unloaded
        // library is an Error, not an Exception, so these catches take any Throwable.
        setListener(new IAnalyticsListener() {
            @Override
            public void onSessionSuccess(AnalyticsType analyticsType, String responseMessage) {
                try {
                    // The channel and callback names are passed as strings, so native code
                    // receives all five callbacks through one entry point.
                    nativeCallback(analyticsType.getName(), "onSessionSuccess", responseMessage);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "Library not loaded");
                    }
                }
            }

            @Override
            public void onSessionFailure(AnalyticsType analyticsType, String responseMessage) {
                try {
                    nativeCallback(analyticsType.getName(), "onSessionFailure", responseMessage);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "Library not loaded");
                    }
                }
            }

            @Override
            public void onEventSuccess(AnalyticsType analyticsType, String responseMessage) {
                try {
                    nativeCallback(analyticsType.getName(), "onEventSuccess", responseMessage);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "Library not loaded");
                    }
                }
            }

            @Override
            public void onEventFailure(AnalyticsType analyticsType, String responseMessage) {
                try {
                    nativeCallback(analyticsType.getName(), "onEventFailure", responseMessage);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "Library not loaded");
                    }
                }
            }

            @Override
            public void onAttributionChanged(AnalyticsType analyticsType, String attributionString) {
                try {
                    nativeCallback(analyticsType.getName(), "onAttributionChanged", attributionString);
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "Library not loaded");
                    }
                }
            }
        });
    }

    /**
     * First makes sure every AnalyticsType has an object in mAnalyticses, creating missing ones
     * the way init does but without calling their init. It then gives the same listener to each
     * registered object. A type whose class cannot be found or created is skipped with a log and
     * gets no listener.
     */
    public void setListener(IAnalyticsListener listener) {
        for(AnalyticsType channelType: AnalyticsType.values()) {
            String analyticsName = channelType.getName();
            String analyticsClass = channelType.getClazzName();

            try {
                Class<?> cls = Class.forName("com.lanrevo.sdk.analytics."+analyticsName+"."+analyticsClass);
                AnalyticsBase analyticsBase = null;
                if(mAnalyticses.containsKey(analyticsName)) {
                    analyticsBase = mAnalyticses.get(analyticsName);
                }else {
                    Method method = null;
                    try {
                        method = cls.getDeclaredMethod("getInstance");
                    } catch (NoSuchMethodException e) {
                    }
                    if(method != null) {
                        analyticsBase = (AnalyticsBase) method.invoke(cls);
                    }

                    if(analyticsBase==null) {
                        analyticsBase = (AnalyticsBase) cls.newInstance();
                    }

                    mAnalyticses.put(channelType.getName(), analyticsBase);
                }

            }catch(Exception e) {
                if(mDebug) {
                    Log.e(TAG, "setListener Excetption: " + e);
                }
            }
        }

        if(mAnalyticses == null || mAnalyticses.isEmpty()) {
            return;
        }

        Iterator<String> it = mAnalyticses.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            AnalyticsBase analyticsBase = mAnalyticses.get(key);
            if(analyticsBase != null) { analyticsBase.setListener(listener); }
        }
    }

    /**
     * Goes only to the native library, with no check of mNativeTrackEvent. If the library is not
     * loaded, the UnsatisfiedLinkError is caught and logged when debugging.
     */
    public void trackEvent(String eventName, String eventValue) {
        if (eventName == null) {
            Log.e(TAG, "trackEvent, eventName is null");
            return;
        }
        if (eventValue == null) {
            Log.e(TAG, "trackEvent, eventValue is null");
            return;
        }

        try{
            nativeTrackEvent(eventName, eventValue);
        } catch (Throwable e){
            if(mDebug) {Log.w(TAG, "trackEvent, nativeTrackEvent, Throwable: " + e.toString());}
        }
    }

    private static native void nativeTrackEvent(String eventName, String eventValue);

    private static native void nativeCallback(String analyticsType, String callType, String message);

    public void trackEvent(String channelName, String eventName, String eventParams) {
        // The null check only logs and does not return. A null channelName reaches toLowerCase
        // below, and its NullPointerException is caught there, so nothing reaches the channel SDK.
        if(channelName == null || eventName == null || eventParams == null) {
            Log.e(TAG, "parameter is null");
        }

        // Pass the event to the native tracker first, then to the channel SDK.
        try {
            if(mNativeTrackEvent) {
                nativeLanrevoTrackEvent(channelName, eventName, eventParams);
            }

        } catch (Exception e) {
            if(mDebug) {
                Log.w(TAG, "trackEvent, nativeTrackEvent, Throwable: " + e.toString());
            }
        }

        try {
            HashMap<String, Object> params = null;
            // Null or empty params give the channel a null map. Otherwise the text must be a JSON
            // object, or the catch drops the event for the SDK side only.
            if(eventParams != null && !eventParams.isEmpty()) {
                JSONObject paramsJson = new JSONObject(eventParams);
                params = JsonUtil.jsonToHashMap(paramsJson);
            }
            // The native side got the channel name unchanged, but this lookup uses it lower-cased,
            // so it only finds channels whose AnalyticsType.getName() is lower case.
            sdkTrackEvent(channelName.toLowerCase(), eventName, params);
        }catch (Exception e) {
            if(mDebug) {Log.w(TAG, "trackEvent, sdkTrackEvent, Throwable: " + e.toString());}
        }
    }

    private static native void nativeLanrevoTrackEvent(String analyticsName, String eventName, String eventData);

    /**
     * A channel that is not registered, or is registered as null, is skipped without any log.
     */
    private void sdkTrackEvent(String channelName, String eventName, HashMap<String,Object> params) {
        if(mAnalyticses.containsKey(channelName)) {
            AnalyticsBase object = mAnalyticses.get(channelName);

            if (object != null) {
                object.trackEvent(eventName, params);
            }
        }
    }

    /**
     * Forwards the broadcast to every registered channel object in map order; if one throws, the
     * loop stops and the remaining channels are not called.
     */
    public void onReceive(Context context, Intent intent) {
        if(mAnalyticses == null) {
            return;
        }

        Iterator<AnalyticsBase> it = mAnalyticses.values().iterator();
        while(it.hasNext()) {
            AnalyticsBase analyticsBase = it.next();
            analyticsBase.onReceive(context, intent);
        }
    }

    // onPause onResume
    public void onApplicationPause(boolean pause) {
        if(pause) {
            pause();
        }else {
            resume();
        }
    }

    public void resume() {
        if(mAnalyticses==null || mAnalyticses.isEmpty()) {
            return;
        }

        Iterator<String> it = mAnalyticses.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            AnalyticsBase analyticsBase = mAnalyticses.get(key);
            if(analyticsBase==null) {
                continue;
            }

            analyticsBase.resume();
        }
    }

    public void pause() {
        if(mAnalyticses==null || mAnalyticses.isEmpty()) {
            return;
        }

        Iterator<String> it = mAnalyticses.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            AnalyticsBase analyticsBase = mAnalyticses.get(key);
            if(analyticsBase==null) {
                continue;
            }

            analyticsBase.pause();
        }
    }

    /**
     * Calls destroy on every registered channel but keeps the objects in mAnalyticses, so later
     * pause, resume or trackEvent calls still reach them.
     */
    public void destroy() {
        if(mAnalyticses==null || mAnalyticses.isEmpty()) {
            return;
        }

        Iterator<String> it = mAnalyticses.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            AnalyticsBase analyticsBase = mAnalyticses.get(key);
            if(analyticsBase==null) {
                continue;
            }

            analyticsBase.destroy();
        }
    }
}
