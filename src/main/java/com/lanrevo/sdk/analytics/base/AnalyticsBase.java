package com.lanrevo.sdk.analytics.base;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Common contract for each analytics SDK adapter: context, debug flag and result listener are held
 * here, and subclasses do the init and event work.
 */
public abstract class AnalyticsBase {

    // debug flag
    private boolean mDebug = false;

    // android app context
    private Context mContext = null;


    // analytics result covert function,  let user to implementation;
   public IAnalyticsListener mAnalyticsListener = null;


    /**
     *
     * @param mDebug 是否开启日志
     * @Description 是否开启日志
     */
    public void setDebug(boolean mDebug) {
        // Only gates log output; it has no effect on what is reported.
        this.mDebug = mDebug;
    }

    /**
     *
     * @param context Android 的 上下文
     * @Description 设置上下文
     */
    public void setContext(Context context) {
        // Stored as given; subclasses use it for SDK calls after init, so it stays null until init
        // runs.
        this.mContext = context;
    }


    /**
     * 获取 日志功能的开启状态
     * @return true、日志开启，false、日志关闭
     */
    public boolean isDebug() {
        return mDebug;
    }

    /**
     *
     * @return 返回上下文
     * @Description 返回上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     *
     * @return 返回 各自 sdk 的 版本
     * @Description 返回 各自 sdk 的 版本
     */
    public abstract String getSDKVersion();


    /**
     *
     * @param context Android 的 上下文,
     * @param parameters 可变参数, 子类的 parameters 由具体实现定义当前 sdk 的 option
     * @Description  每个子类都要实现此方法, 初始化 sdk
     */
    public abstract void init(Context context, HashMap<String, Object> parameters);


    /**
     * @param eventName 事件token 名称
     * @param parameters 其他事件参数
     * @return void 无
     * @Description 上报自定义的 事件
     */
    public abstract void trackEvent(String eventName, HashMap<String, Object> parameters);



    /**
     * @param listener 用于监听sdk回调的 listener
     *                 用于 接收 sdk 回调的 listener */

    public void setListener(IAnalyticsListener listener) {
        this.mAnalyticsListener = listener;
    }


    /*
     *@Description: onPause
     *@Param: []
     *@return: void
     */

    public void pause() {
    }


    /*
     *@Description: onResume
     *@Param: []
     *@return: void
     */

    public void resume() {
    }


    /*
     *
     *@Description: onDestroy
     *@Param: []
     *@return: void
     */

    public void destroy() {
    }

    /**
     * Receives broadcasts routed by the host, such as install referrer intents; adapters with
     * nothing to handle leave it empty.
     */
    public abstract void onReceive(Context context, Intent intent);
}
