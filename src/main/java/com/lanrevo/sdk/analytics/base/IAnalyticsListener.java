package com.lanrevo.sdk.analytics.base;

/**
 * Callbacks from an adapter to the host app; every payload is a string, in the AppsFlyer adapter a
 * JSON object built from the SDK's map.
 */
public interface IAnalyticsListener {

    /**
     * @param resultInfo sdk 上层返回的那种类型的 ,name 、 token 、 google id 、 当前状态这些
     * @return void 无
     * @Description sdk 初始化成功的 回调
     */
    void onSessionSuccess(AnalyticsType type, String resultInfo);


    /**
     * @param error sdk 上层返回的那种类型的 , 失败原因
     * @return void 无
     * @Description sdk 初始化失败 的 回调
     */
    void onSessionFailure(AnalyticsType type, String error);

    /**
     * @param resultInfo sdk 上层返回的那种类型的 , 初始化方法的名称, 注册界面 返回结果的名称, 在线参数, 以便后期相关逻辑的处理
     * @return void 无
     * @Description 使用 sdk 事件成功的 回调
     */
    void onEventSuccess(AnalyticsType type, String resultInfo);

    /**
     * @param error sdk 上层返回的那种类型的 , 失败原因, 在线参数失败等
     * @return void 无
     * @Description 使用 sdk 事件失败的 回调
     */
    void onEventFailure(AnalyticsType type, String error);



    /**
     * @param attributionInfo sdk 上层返回的那种类型的 attribution 信息, 成功后渠道相关的 信息
     * @return void 无
     * @Description attribution 成功 的 回调
     */
    void onAttributionChanged(AnalyticsType type, String attributionInfo);
}
