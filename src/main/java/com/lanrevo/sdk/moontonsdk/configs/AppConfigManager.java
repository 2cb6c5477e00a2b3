/*
 * Holds app-wide settings in static fields shared by all callers, and reads the bundled
 * app_config.json asset as text.
 */
package com.lanrevo.sdk.moontonsdk.configs;

import android.content.Context;
import android.util.Log;

import com.lanrevo.sdk.tools.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class AppConfigManager {
    public static boolean mDebug = true;
    public static String mAppId;
    public static String mReportKey;
    // 数据上报服务接口
    public static String mReportUrl;

    public static HashMap<String, Object> mapEventConfigs = null;
    public static HashMap<String, Object> mapModuleConfigs = null;

    public static final String TAG = "AppConfigManager";

    public AppConfigManager() {

    }

    /**
     * Copies the asset stream into memory 1024 bytes at a time and decodes it as UTF-8. Any
     * exception, such as a missing asset or a null context, is logged and the method returns an
     * empty string.
     */
    public static String GetLocalAppConfig() {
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
            inputStream.close();
            String localConfig = new String(outputStream.toByteArray(), "UTF-8");
            return localConfig;
        } catch (Exception e) {
            Log.e(TAG, "ReadLocalConfig, " +
                    "" + "Exception: " + e.toString());
        }
        return "";
    }

}
