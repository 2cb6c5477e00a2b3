/*
 * Shows and clears local notifications. notifyByAlarmByReceiver builds one from a NotifyObject's
 * title, texts and optional tap target; clearAllNotifyMsg cancels every notification this app has
 * posted.
 */
package org.cocos2dx.javascript.localPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minigames.space.R;

public class NotificationUtil {
    private static final String CHANNEL_ID = "local_push";

    /**
     * 清除所有已显示的通知
     */
    public static void clearAllNotifyMsg(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * 显示定时消息, 点击后打开 activityClass 并带上 param
     */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject notify) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // From Android 8 a notification needs a channel. Creating the same channel id again is
        // allowed, so this runs on every call, and the builder is rebuilt on that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        // The type is both the notification id and the PendingIntent request code, with null
        // treated as 0, so a second notice of the same type replaces the first.
        int id = notify.type == null ? 0 : notify.type;
        builder.setContentTitle(notify.title)
                .setContentText(notify.content)
                .setSubText(notify.subText)
                .setSmallIcon(R.mipmap.push_icon)
                .setAutoCancel(true);
        if (notify.activityClass != null) {
            Intent intent = new Intent(context, notify.activityClass);
            intent.putExtra("param", notify.param);
            // FLAG_UPDATE_CURRENT makes a matching pending intent carry the newest param extra
            // instead of the old one.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(id, builder.build());
    }
}
