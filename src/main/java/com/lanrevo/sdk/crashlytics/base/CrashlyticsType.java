/*
 * Lists the supported back ends, each with a number, a name that serves as both the sub-package
 * and the manager's cache key, and the class name CrashlyticsManager loads by reflection.
 */
package com.lanrevo.sdk.crashlytics.base;

public enum CrashlyticsType {
    bugly(1, "bugly", "ShareCrashlyticsBugly"),
    firebase(2, "firebase", "ShareCrashlyticsFirebase");

    private int mType;
    private String mName;
    private String mClazzName;

    CrashlyticsType(int type, String name, String clazzName) {
        mType = type;
        mName = name;
        mClazzName = clazzName;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getClazzName() {
        return mClazzName;
    }
}
