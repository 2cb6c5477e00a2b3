package com.lanrevo.sdk.analytics.base;

/**
 * The numeric type, display name and adapter class simple name of each supported SDK.
 */
public enum AnalyticsType {

    adjust(1,"adjust", "ShareAdjust"),

    appsflyer(2, "appsflyer", "ShareAppsflyer"),

    facebookads(3, "facebookads", "ShareFacebookAds"),

    firebase(4, "firebase", "ShareFirebaseAnalytics");


    private int mType;

    private String mName;

    /**
     * A simple class name only, with no package, matching the Share* adapter classes.
     */
    private String mClazzName;


    /**
     *
     * @param type   sdk 类型
     * @param name   sdk 名称
     * @param clazzName  sdk share java 类名称
     * @Description  init sdk enum
     */
    AnalyticsType(int type, String name, String clazzName){
        this.mType = type;
        this.mName = name;
        this.mClazzName = clazzName;
    }


    /**
     *
     * @return 返回 sdk 的类型
     * @Description 返回 sdk 的 类型
     */
    public int getType(){
        return this.mType;
    }



    /**
     *
     * @return 返回 sdk 的名称
     * @Description 返回 sdk 的 名称
     */
    public String getName(){
        return this.mName;
    }




    /**
     *
     * @return 返回 sdk 的 java 名称
     * @Description 返回 sdk 的 类名
     */
    public String getClazzName(){
        return this.mClazzName;
    }

}
