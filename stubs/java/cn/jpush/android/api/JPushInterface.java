/*
 * Stand-in for the push SDK client (the push SDK is not served): a local notification is shown
 * through NotificationManager at its broadcast time, with its title, content and the registered
 * builder's icon, flags and defaults; clearing drops the ones not yet shown and removes those
 * shown.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPushInterface {
    private static final String CHANNEL_ID = "jpush_local";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();
    private static final List<Integer> shownIds = new ArrayList<>();

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static void addLocalNotification(final Context context, final JPushLocalNotification local) {
        long delay = Math.max(0, local.broadcastTime - System.currentTimeMillis());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                show(context, local);
            }
        }, context, SystemClock.uptimeMillis() + delay);
    }

    public static void clearLocalNotifications(Context context) {
        // Pending notifications are removed by their handler token, which is the Context given to
        // addLocalNotification, so this stub drops only those scheduled with this same Context
        // object; the SDK's clear is not tied to which Context scheduled them.
        handler.removeCallbacksAndMessages(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : shownIds) {
            manager.cancel(id);
        }
        shownIds.clear();
    }

    private static void show(Context context, JPushLocalNotification local) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        BasicPushNotificationBuilder style = builders.get((int) local.builderId);
        builder.setContentTitle(local.title).setContentText(local.content)
                .setSmallIcon(style != null ? style.statusBarDrawable : context.getApplicationInfo().icon);
        if (style != null) {
            builder.setDefaults(style.notificationDefaults);
        }
        Notification notification = builder.build();
        if (style != null) {
            notification.flags |= style.notificationFlags;
        }
        manager.notify((int) local.notificationId, notification);
        shownIds.add((int) local.notificationId);
    }
}
