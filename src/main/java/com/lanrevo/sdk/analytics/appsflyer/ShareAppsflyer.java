/*
 * Connects the shared analytics base to the AppsFlyer library through one lazily created instance.
 * init reads Enabled and AppId from the parameter map, starts tracking and registers a conversion
 * listener. That listener turns every callback map into a JSON string for the IAnalyticsListener
 * set through setListener. It also keeps four attribution fields that GetReportData reads later.
 * trackEvent renames revenue and currency to AppsFlyer's keys before sending, and onReceive
 * forwards install broadcasts to the library's receiver.
 */
package com.lanrevo.sdk.analytics.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.lanrevo.sdk.analytics.base.AnalyticsBase;
import com.lanrevo.sdk.analytics.base.AnalyticsType;
import com.lanrevo.sdk.analytics.base.IAnalyticsListener;
import com.lanrevo.sdk.tools.ContextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareAppsflyer extends AnalyticsBase {

    private final String TAG = "ShareAppsflyer";


    // 单例
    private static ShareAppsflyer mInstance = null;

    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private ShareAppsflyer() {

    }

    /**
     * @return 返回自己的实例
     */
    public static ShareAppsflyer getInstance() {
        // The check is repeated inside the lock so that two threads passing the first check
        // together still create only one instance.
        if (mInstance == null) {
            synchronized (ShareAppsflyer.class) {
                if (mInstance == null) {
                    mInstance = new ShareAppsflyer();
                }
            }
        }
        return mInstance;
    }


    /**
     * @param context        Android 的 上下文
     * @param parameters     可变参数, 子类的 parameters 由具体实现定义当前 sdk 的 option
     * @return void 无
     * @Description 初始化 sdk, 配置的参数
     */
    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        // With no parameter map nothing is stored, not even the context, so later trackEvent calls
        // use whatever context was set before.
        if (parameters == null) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }


        // init base trackerBase var
        this.setContext(context);

        // Everything below runs inside a Throwable catch, so a failure is only logged in debug
        // mode and init still returns normally.
        try {
            // get parameter
            if (parameters.containsKey("Enabled") && parameters.get("Enabled").toString().equals("0")) {
                // Any Enabled value whose string form is "0" stops init here. The context is
                // already stored, but tracking never starts and no listener is registered.
                return;
            }


            String appId = "";
            if (parameters.containsKey("AppId")) {
                appId = parameters.get("AppId").toString();
            }

            // Built before the AppId check, but registered only when an AppId is present; without
            // one, none of these callbacks can fire.
            AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
                @Override
                public void onAttributionFailure(String paramString) {
                    if (isDebug()) {
                        Log.d(TAG, "onAttributionFailure , paramString :" + paramString);
                    }
                }

                // Sends every attribution entry to the listener as JSON, and keeps four of them,
                // some renamed, for GetReportData.
                @Override
                public void onAppOpenAttribution(Map<String, String> paramMap) {
                    JSONObject resultJson = new JSONObject();
                    for (String key : paramMap.keySet()) {
                        try {
                            resultJson.put(key, paramMap.get(key));
                        } catch (Exception e) {
                            if (isDebug()) {
                                Log.e(TAG, "onAppOpenAttribution , Exception :" + e);
                            }
                        }
                    }


                    // The map is created on the first attribution and kept afterwards. A later
                    // attribution overwrites only the keys it carries: after {campaign:A} and then
                    // {media_source:B}, the map holds campaign A and network B.
                    if(mapReportData == null)
                        mapReportData = new HashMap<>();

                    // media_source is stored as network and ad_id as creative, while campaign and
                    // adgroup keep their names.
                    if (paramMap.containsKey("media_source"))
                        mapReportData.put("network", paramMap.get("media_source"));

                    if (paramMap.containsKey("campaign"))
                        mapReportData.put("campaign", paramMap.get("campaign"));

                    if (paramMap.containsKey("adgroup"))
                        mapReportData.put("adgroup", paramMap.get("adgroup"));

                    if (paramMap.containsKey("ad_id"))
                        mapReportData.put("creative", paramMap.get("ad_id"));


                    mAnalyticsListener.onAttributionChanged(AnalyticsType.appsflyer, resultJson.toString());
                }

                // Install conversion data goes to onSessionSuccess rather than to the attribution
                // callback, and it leaves the report map untouched.
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> paramMap) {
                    JSONObject resultJson = new JSONObject();
                    for (String key : paramMap.keySet()) {
                        try {
                            resultJson.put(key, paramMap.get(key));
                        } catch (Exception e) {
                            if (isDebug()) {
                                Log.e(TAG, "onConversionDataSuccess , Exception :" + e);
                            }
                        }
                    }
                    mAnalyticsListener.onSessionSuccess(AnalyticsType.appsflyer, resultJson.toString());
                }

                // The failure text is wrapped as a JSON object with a single message field before
                // it reaches onSessionFailure.
                @Override
                public void onInstallConversionFailure(String paramString) {
                    JSONObject errorJson = new JSONObject();
                    try {
                        errorJson.put("message", paramString);
                    } catch (Exception e) {
                        if (isDebug()) {
                            Log.e(TAG, "onInstallConversionFailure , Exception :" + e);
                        }
                    }
                    mAnalyticsListener.onSessionFailure(AnalyticsType.appsflyer, errorJson.toString());
                }
            };



            // A missing or empty AppId ends init here, before tracking is started.
            if (appId == null || appId.isEmpty()) {
                return;
            }

            // Tracking starts with the application object from ContextUtil. The listener
            // registration and the Android ID lookup use the context passed to init.
            AppsFlyerLib.getInstance().startTracking(ContextUtil.getApplication(), appId);
            AppsFlyerLib.getInstance().registerConversionListener(this.getContext(), listener);
            // The device's ANDROID_ID is read from secure settings and given to the library.
            String android_id = Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setAndroidIdData(android_id);

        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "init, Throwable" + e.toString());
            }

        }


    }


    /**
     * @param eventName        事件 token
     * @param eventParameters  事件参数, key 必须是 string 类型; revenue 和 currency 会转换为 af_revenue 和 af_currency
     * @return void 无
     * @Description 上报自定义的 事件
     */
    @Override
    public void trackEvent(String eventName, HashMap<String, Object> eventParameters) {
        // check input parameters
        // A null or empty event name is dropped without calling the SDK.
        if (eventName == null || eventName.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, eventToken is empty");
            }
            return;
        }

// set custom parameters mapping list ;
        Map<String, Object> params = new HashMap<String, Object>();


        // With null or empty parameters the event is still sent, with an empty map.
        if (eventParameters != null && !eventParameters.isEmpty()) {
            // A copy, so the caller's own map keeps its revenue and currency.
            eventParameters = new HashMap<String, Object>(eventParameters);

            // revenue is parsed as a double and sent as af_revenue; e.g. "4.99" becomes 4.99. A
            // non-numeric value is left out, and the event is still tracked.
            if (eventParameters.containsKey("revenue")) {
                try {
                    params.put("af_revenue", Double.parseDouble(eventParameters.get("revenue").toString()));
                } catch (NumberFormatException e) {
                }
                eventParameters.remove("revenue");
            }

            // currency is sent as af_currency in its string form, for example "USD".
            if (eventParameters.containsKey("currency")) {
                params.put("af_currency", eventParameters.get("currency").toString());
                eventParameters.remove("currency");
            }

            // The remaining keys pass through unchanged. A caller key af_revenue is written after
            // the converted value and replaces it: {revenue:"1", af_revenue:2} sends af_revenue 2.
            for (String key : eventParameters.keySet()) {
                params.put(key, eventParameters.get(key));
            }
        }


        // Library exceptions are only logged in debug mode, and the event is then lost.
        try {

            // track event;
            AppsFlyerLib.getInstance().trackEvent(this.getContext(), eventName, params);

        } catch (Exception e) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, Throwable" + e.toString());
            }

        }
    }


    /**
     *                 用于 接收appsflyer回调的 listener
     */

    @Override
    public void setListener(IAnalyticsListener listener) {
        super.setListener(listener);
    }

    /**
     * Hands install broadcasts to the AppsFlyer receiver; any throwable is printed and not
     * rethrown.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new MultipleInstallBroadcastReceiver().onReceive(context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled only by onAppOpenAttribution, and null until the first attribution arrives.
     */
    private HashMap<String, String> mapReportData = null;
    /**
     *
     * @return 返回 attribution 上报数据中 paramKey 对应的值, 没有则返回空字符串
     * @Description 返回 attribution 上报数据
     */
    public String GetReportData(String paramKey) {
        // Returns "" for an unknown key or before any attribution. After an attribution with
        // media_source "x", GetReportData("network") returns "x".
        if(mapReportData != null && !mapReportData.isEmpty() && mapReportData.containsKey(paramKey))
            return mapReportData.get(paramKey);
        return "";
    }

    @Override
    public String getSDKVersion() {
        // Always returns an empty string.
        return "";
    }
}
