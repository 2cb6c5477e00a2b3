/*
 * Sends event reports to a native library. reportData checks that the basic map has the event,
 * roleid and usercreatetime keys, converts both maps to JSON strings with JsonUtil, and passes
 * them to nativeReportData. A single instance comes from getInstance. setDebug stores the flag
 * locally, where getConfigFromLocal uses it to decide whether to log, and also forwards it to
 * native code. init catches and logs any Throwable from its native call, while setDebug and
 * reportData let one reach the caller.
 */
package com.lanrevo.sdk.moontonsdk.datareport;

import android.content.Context;
import android.util.Log;

import com.lanrevo.sdk.tools.ContextUtil;
import com.lanrevo.sdk.tools.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class DataReportManager {

    private final String TAG = "DataReport";
    private boolean mDebug = false;
    private static DataReportManager mInstance = null;

    private DataReportManager() {

    }

    public static DataReportManager getInstance() {
        if (mInstance == null)
            mInstance = new DataReportManager();

        return mInstance;
    }

    public void setDebug(boolean _isDebug) {
        // Kept on the Java side as well, because getConfigFromLocal reads mDebug to decide whether
        // to log.
        mDebug = _isDebug;
        nativeSetDebug(mDebug);
    }

    public void init() {
        try {
            nativeInit();
        } catch (Throwable e) {
            Log.e(TAG, "nativeInit, Throwable: " + e.toString());
        }
    }

    // basicInfoMap must contain the keys event, roleid and usercreatetime
    public void reportData(HashMap<String, String> basicInfoMap, HashMap<String, String> extraInfoMap) {
        // A null basic map is rejected here, but extraInfoMap is never checked and goes straight
        // to JsonUtil.
        if (basicInfoMap == null) {
            Log.e(TAG, "ReportData Error, basicInfoMap is null");
            return;
        }
        // Only key presence is tested, so a key mapped to null or an empty string passes. The
        // checks run in order and stop at the first missing key: a map holding only event and
        // roleid logs usercreatetime.
        if (!basicInfoMap.containsKey("event")) {
            Log.e(TAG, "ReportData, Must have key: " + "event ");
            return;
        }
        if (!basicInfoMap.containsKey("roleid")) {
            Log.e(TAG, "ReportData, Must have key: " + "roleid");
            return;
        }
        if (!basicInfoMap.containsKey("usercreatetime")) {
            Log.e(TAG, "ReportData, Must have key: " + "usercreatetime");
            return;
        }

        String jsonBasicInfo = JsonUtil.MapToJson(basicInfoMap);
        String jsonExtraInfo = JsonUtil.MapToJson(extraInfoMap);
        nativeReportData(jsonBasicInfo, jsonExtraInfo);
    }

    /**
     * Returns DataReport_Config.LanrevoSDK.Android.AppId from the local config, or "" on any
     * failure.
     */
    private String getConfigFromLocal() {
        try {
            Context context = ContextUtil.getApplicationContext();
            InputStream inputStream = context.getResources().getAssets().open("app_config.json");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            // ISO-8859-1 maps each byte to one character, whereas AppConfigManager decodes the
            // same asset as UTF-8.
            String localConfig = new String(outputStream.toByteArray(), "ISO-8859-1");
            JSONObject localJson = new JSONObject(localConfig);
            // Without DataReport_Config the method falls through to an empty string. A missing
            // LanrevoSDK, Android or AppId key makes org.json throw JSONException, which the catch
            // also turns into an empty string.
            if (localJson.has("DataReport_Config")) {
                JSONObject sdkJson = localJson.getJSONObject("DataReport_Config");
                JSONObject androidJson = sdkJson.getJSONObject("LanrevoSDK").getJSONObject("Android");
                if (androidJson != null) {
                    return androidJson.getString("AppId");
                }
            }
        } catch (Throwable e) {
            // Failures are logged, as a warning, only when debug is on.
            if (mDebug) {
                Log.w(TAG, "GetConfigFromLocal, Throwable: " + e.toString());
            }
        }
        return "";
    }

    // Native define
    private static native void nativeSetDebug(boolean _isDebug);
    private static native void nativeInit();
    private static native void nativeReportData(String basicInfo, String extraInfo);

}
