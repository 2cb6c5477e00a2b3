/*
 * Starts the Bugly crash reporter from a parameter map. init stores the context, stops when
 * Enabled is "0", and otherwise passes AppId and the base class's debug flag to CrashReport.
 * getSDKVersion asks Bugly for its version using the stored context.
 */
package com.lanrevo.sdk.crashlytics.bugly;

import android.content.Context;
import android.util.Log;

import com.lanrevo.sdk.crashlytics.base.CrashlyticsBase;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

/**
 * Crash back end that starts the Bugly crash report SDK with the AppId of its config.
 */
public class ShareCrashlyticsBugly extends CrashlyticsBase {

    private final String TAG = "ShareCrashlyticsBugly";

    private static ShareCrashlyticsBugly mInstance = null;

    private ShareCrashlyticsBugly() {
    }

    /**
     * Creates the single instance lazily; the second check under the class lock stops two threads
     * that both saw null from each building one.
     */
    public static ShareCrashlyticsBugly getInstance() {
        if (mInstance == null) {
            synchronized (ShareCrashlyticsBugly.class) {
                if (mInstance == null) {
                    mInstance = new ShareCrashlyticsBugly();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        // A null map returns before the context is stored, so nothing is set up.
        if (parameters == null) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }
        this.setContext(context);
        // The context is already stored at this point, so a disabled reporter can still answer
        // getSDKVersion. A missing AppId goes to Bugly as "".
        if (parameters.containsKey("Enabled") && parameters.get("Enabled").toString().equals("0")) {
            return;
        }
        String appId = "";
        if (parameters.containsKey("AppId")) {
            appId = parameters.get("AppId").toString();
        }
        CrashReport.initCrashReport(context, appId, isDebug());
    }

    @Override
    public String getSDKVersion() {
        return CrashReport.getBuglyVersion(getContext());
    }
}
