/*
 * Schedules alarms through AlarmTimerUtil, then does the system's part by hand: it resolves the
 * alarm's intent to AlarmService and starts the service with that intent. It checks that intents
 * without the notification extra show nothing, that the fired intent shows a notification built
 * from the serialized NotifyObject, and that cancelling by request code removes only that alarm.
 */
package org.cocos2dx.javascript.localPush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * queryIntentServices below must resolve this action to AlarmService.
     */
    private static final String ACTION = "com.minigames.space.LOCAL_ALARM";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firedAlarmReachesAlarmServiceAndCancelRemovesOnlyItsOwn() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // Two alarms with request code 1. Since one alarm is left after cancelling code 2, the
        // second replaces the first, and the notification shows "Daily reward", not "Replaced".
        AlarmTimerUtil.setAlarmTimer(app, 1, 1800000000000L, ACTION, extras("Replaced", 7));
        AlarmTimerUtil.setAlarmTimer(app, 1, 1800000000000L, ACTION, extras("Daily reward", 7));
        // Code 2 triggers 600000 ms after code 1, so the next scheduled alarm is code 1's.
        AlarmTimerUtil.setAlarmTimer(app, 2, 1800000600000L, ACTION, extras("Second", 8));

        // The system's part: resolve the alarm's intent to a service and start it with that intent.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // Exactly one service must match the fired intent.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(fired, 0);
        assertEquals(1, services.size());
        assertEquals(AlarmService.class.getName(), services.get(0).serviceInfo.name);
        // An intent with the action but no extras, and on the next line a null intent. Neither may
        // show a notification.
        Robolectric.buildService(AlarmService.class, new Intent(ACTION)).create().startCommand(0, 1);
        Robolectric.buildService(AlarmService.class).create().get().onStartCommand(null, 0, 2);
        assertEquals(0, notifications.size());
        // The saved intent carries the KEY_NOTIFY extra, so only this start shows a notification.
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);

        // The notification id is the NotifyObject's type, 7.
        Notification shown = notifications.getNotification(7);
        assertEquals("Daily reward", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Space", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        // Tapping the notification opens AppActivity with the param extra.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("reward", opens.getStringExtra("param"));

        // Cancelling code 2 leaves one alarm, with code 1's trigger time.
        AlarmTimerUtil.cancelAlarmTimer(app, ACTION, 2);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1800000000000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * Builds the alarm extras: a NotifyObject serialized by NotifyObject.to under the key
     * KEY_NOTIFY. activityClass names the screen the notification opens.
     */
    private static Map<String, Serializable> extras(String title, int type) throws Exception {
        NotifyObject notify = new NotifyObject();
        notify.title = title;
        notify.content = "Come back";
        notify.subText = "Space";
        notify.type = type;
        notify.param = "reward";
        notify.activityClass = AppActivity.class;
        return Collections.singletonMap("KEY_NOTIFY", NotifyObject.to(notify));
    }
}
