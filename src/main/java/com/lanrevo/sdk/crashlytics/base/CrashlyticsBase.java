/*
 * Holds a debug flag and a context for one crash reporting back end, leaving init and
 * getSDKVersion to each subclass; CrashlyticsManager calls setDebug before init.
 */
package com.lanrevo.sdk.crashlytics.base;

import android.content.Context;

import java.util.HashMap;

public abstract class CrashlyticsBase {
    private boolean mDebug = false;
    private Context mContext = null;

    public void setDebug(boolean flag) {
        mDebug = flag;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void init(Context context, HashMap<String, Object> parameters);

    public abstract String getSDKVersion();
}
