package com.lanrevo.sdk.crashlytics.firebase;

import android.content.Context;

import com.lanrevo.sdk.crashlytics.base.CrashlyticsBase;

import java.util.HashMap;

/**
 * A back end with only the no-arg constructor and no static getInstance.
 */
public class ShareCrashlyticsFirebase extends CrashlyticsBase {
    /**
     * This does nothing; the manager test checks only that the class is built and counted as
     * available.
     */
    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
    }

    @Override
    public String getSDKVersion() {
        return "";
    }
}
