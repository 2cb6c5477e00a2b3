/*
 * Wraps JPush local notifications for the game. init stores the context, clears pending messages
 * through NotificationUtil and registers builder 1. addNotification then schedules notifications
 * that use builder 1, and cancelLocalNotification clears them. The context lives in a static
 * field, so init must run first.
 */
package org.cocos2dx.javascript.localPush;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.minigames.space.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushManager {

    private static PushManager mInstance = null;
    private static Context mainActive = null;

    public static PushManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        mainActive = context;

        NotificationUtil.clearAllNotifyMsg(mainActive);
        //默认style：setStyleBasic
        setStyleBasic();
    }

    public static Context getContext() {
        return mainActive;
    }

    /**
     * Notification id counter that starts at 1 and grows by one on each addNotification call. It
     * starts again from 1 when the process restarts.
     */
    private static int count = 1;

    public static void addNotification(String time, String title, String content) {
        Log.d("addNotification", "addNotification");
        long now = System.currentTimeMillis();
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(1);
        ln.setContent(content);
        ln.setTitle(title);
        ln.setNotificationId(count);
        // time 以秒为单位
        ln.setBroadcastTime(now + Long.parseLong(time) * 1000);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "jpush");
        map.put("test", "111");
        JSONObject jsonObject = new JSONObject(map);
        // Extras are the fixed map above, serialized as a JSON string.
        ln.setExtras(jsonObject.toString());
        JPushInterface.addLocalNotification(getContext(), ln);
        ++count;
    }

    public static void cancelLocalNotification() {
        JPushInterface.clearLocalNotifications(getContext());
    }



    private static Map<Integer,NotifyObject> notifyObjects;


    private void setStyleBasic() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder( getContext());
        builder.statusBarDrawable = R.mipmap.push_icon ;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
        // Id 1 matches setBuilderId(1) in addNotification, so local notifications take this style.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    private void setStyleCustom() {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder( getContext(), R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = R.mipmap.push_icon;
        builder.layoutIconDrawable = R.mipmap.push_icon;
        builder.developerArg0 = "developerArg2";
        JPushInterface.setPushNotificationBuilder(2, builder);
    }


}
