/*
 * Bridges the game to the LanreVo analytics and data-report SDK through one lazily created shared
 * instance. init turns debug off, registers a listener that only logs analytics callbacks, starts
 * the SDK manager and then sets the static flag that update checks before passing on frame time.
 * setLanreVoInfo stores the role id and creation time that reportEvent later sends, along with
 * parsed JSON parameters. onPause and onResume pass the pause state to the SDK manager.
 */
package org.cocos2dx.javascript.sdk;

import android.content.Context;
import android.util.Log;

import com.lanrevo.sdk.analytics.AnalyticsManager;
import com.lanrevo.sdk.analytics.base.AnalyticsType;
import com.lanrevo.sdk.analytics.base.IAnalyticsListener;
import com.lanrevo.sdk.moontonsdk.LanrevoSDKManager;
import com.lanrevo.sdk.moontonsdk.datareport.DataReportManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.javascript.service.SDKClass;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LanreVoSdk
 */
public class LanreVoSDKService extends SDKClass {

    private static final String TAG = "LanreVo";

    /**
     * Static so isInit can answer without the instance; it is set to true only at the end of init
     * and never reset.
     */
    private static boolean init = false;
    private static LanreVoSDKService instance = null;

    private String roleId;
    /**
     * Defaults to the construction time in whole seconds, e.g. 1700000000123 ms becomes
     * "1700000000", until setLanreVoInfo overrides it.
     */
    private String userCreateTime = "" + (new Date().getTime() / 1000);

    /**
     * Get the singleton instance of the LanreVo SDK service.
     *
     * @return the shared instance
     */
    public static LanreVoSDKService getInstance() {
        // The first call creates the instance; later calls return that same object.
        if (instance == null) {
            instance = new LanreVoSDKService();
        }
        return instance;
    }

    private LanreVoSDKService() {
    }

    /**
     * Init.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        LanrevoSDKManager.getInstance().setDebug(false);
        AnalyticsManager.getInstance().setListener(new IAnalyticsListener() {
            @Override
            public void onSessionSuccess(AnalyticsType analyticsType, String msg) {
                Log.w(TAG, "onSessionSuccess, AnalyticsType = " + analyticsType + ", msg = " + msg);
            }

            @Override
            public void onSessionFailure(AnalyticsType analyticsType, String msg) {
                Log.w(TAG, "onSessionFailure, AnalyticsType = " + analyticsType + ", msg = " + msg);
            }

            @Override
            public void onEventSuccess(AnalyticsType analyticsType, String msg) {
                Log.w(TAG, "onEventSuccess, AnalyticsType = " + analyticsType + ", msg = " + msg);
            }

            @Override
            public void onEventFailure(AnalyticsType analyticsType, String msg) {
                Log.w(TAG, "onEventFailure, AnalyticsType = " + analyticsType + ", msg = " + msg);
            }

            @Override
            public void onAttributionChanged(AnalyticsType analyticsType, String msg) {
                Log.w(TAG, "onAttributionChanged, AnalyticsType = " + analyticsType + ", msg = " + msg);
            }
        });
        // The flag is set only after this call returns, so update does nothing until SDK start-up
        // has run.
        LanrevoSDKManager.getInstance().init("", "", "");
        init = true;
    }

    @Override
    public void onResume() {
        // The argument means "paused": onResume passes false and onPause passes true.
        LanrevoSDKManager.getInstance().onApplicationPause(false);
    }

    @Override
    public void onPause() {
        LanrevoSDKManager.getInstance().onApplicationPause(true);
    }

    /**
     * Both values are stored as given, including null, and replace the construction-time default.
     */
    public void setLanreVoInfo(String roleId, String userCreateTime) {
        this.roleId = roleId;
        this.userCreateTime = userCreateTime;

        Log.i(TAG, "setLanreVoInfo, roleId = " + roleId + ", userCreateTime = " + userCreateTime);
    }

    public void reportEvent(String eventId, String eventValues) {
        try {
            Log.i(TAG, "reportEvent, eventName = " + eventId + ", params = " + eventValues);
            HashMap<String, String> gameinfo = new HashMap<>();
            gameinfo.put("event", eventId);
            gameinfo.put("usercreatetime", userCreateTime);
            // The role id field is fixed at "0"; the stored roleId travels in eventinfo as uuid
            // instead.
            gameinfo.put("roleid", "0");

            HashMap<String, String> eventinfo = new HashMap<>();
            // roleId stays null until setLanreVoInfo is called, and that null is passed on as
            // uuid.
            eventinfo.put("uuid", roleId);
            // A null or empty string skips parsing, so only uuid is sent;
            // '{"level":3,"mode":"pvp"}' adds level="3" and mode="pvp", since getString turns
            // non-string values into text.
            if (eventValues != null && !"".equals(eventValues)) {
                JSONObject eventValuesJson = new JSONObject(eventValues);
                Iterator<String> keys = eventValuesJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventinfo.put(key, eventValuesJson.getString(key));
                }
            }
            // Malformed JSON throws before this line, so the exception is printed and nothing is
            // reported.
            DataReportManager.getInstance().reportData(gameinfo, eventinfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void update(float dt) {
        // Frames before init completes are dropped rather than forwarded.
        if (!init) return;
        LanrevoSDKManager.getInstance().update(dt);
    }

    public void trackEvent(String event){
        // Sends the event name with an empty JSON object as its parameters.
        AnalyticsManager.getInstance().trackEvent(event, "{}");
    }

    public static boolean isInit(){
        return init;
    }
}
