/*
 * Schedules and cancels alarms that start a service through a PendingIntent identified by the
 * action and the notifyId request code. setAlarmTimer copies the map into intent extras and picks
 * the most exact scheduling call the API level offers. cancelAlarmTimer rebuilds a matching
 * PendingIntent so AlarmManager can remove it.
 */
package org.cocos2dx.javascript.localPush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {

    /**
     * 启动定时器
     * @param context
     * @param notifyId      PendingIntent 的请求码
     * @param triggerAtTime 触发时间 毫秒
     * @param action        启动服务的 intent 的动作
     * @param notify        附加到 intent 的数据
     */
    public static void setAlarmTimer(Context context,
                                     int notifyId, long triggerAtTime,
                                     String action, Map<String ,Serializable> notify) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (notify != null) {
            // Each entry becomes an extra under its own key. AlarmService reads only KEY_NOTIFY,
            // so that key must be present for anything to be shown.
            for (String key : notify.keySet()) {
                Log.e("setAlarmTimer","key===="+key);
                intent.putExtra(key, notify.get(key));
            }
        }
        Log.e("setAlarmTimer","setAlarmTimer===="+notifyId);


        // FLAG_UPDATE_CURRENT makes a later call with the same action and notifyId reuse the
        // earlier PendingIntent and replace its extras, so one request code holds one alarm.
        PendingIntent sender = PendingIntent.getService(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //关键代码，设置alarm时，使用AlarmManager.RTC_WAKEUP唤醒类型以及正确的时间基准

        //关键代码，获得AlarmManager系统服务
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From M, the alarm is exact and may fire in Doze; on Lollipop it is an alarm clock; on
        // KitKat it is exact; older versions use plain set. triggerAtTime is wall-clock
        // milliseconds, so System.currentTimeMillis() + 60000 fires one minute later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, sender), sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, sender);
        }
    }

    /**
     * 取消定时器
     * @param context
     * @param action  启动服务的 intent 的动作
     * @param notifyId PendingIntent 的请求码
     */
    public static void cancelAlarmTimer(Context context, String action,int notifyId) {
        // Cancelling works only if this intent matches the scheduled one by action and notifyId as
        // a service PendingIntent; extras play no part in the match.
        Intent intent = new Intent();
        intent.setAction(action);
        PendingIntent sender = PendingIntent.getService(context, notifyId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
