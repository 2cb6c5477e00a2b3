package org.cocos2dx.javascript.localPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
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
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmServiceShowsTheCarriedNotifyObject() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        AlarmService service = Robolectric.setupService(AlarmService.class);
        service.onStartCommand(new Intent(), 0, 1);
        assertEquals(0, notifications.size());

        NotifyObject notify = new NotifyObject();
        notify.title = "Daily reward";
        notify.content = "Come back";
        notify.subText = "Space";
        notify.type = 7;
        notify.param = "reward";
        notify.activityClass = AppActivity.class;
        service.onStartCommand(new Intent().putExtra("KEY_NOTIFY", NotifyObject.to(notify)), 0, 2);

        Notification shown = notifications.getNotification(7);
        assertEquals("Daily reward", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Space", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("reward", opens.getStringExtra("param"));
    }

    @Test
    public void setAlarmTimerSchedulesAndCancelRemoves() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        Map<String, Serializable> extras = new HashMap<>();
        extras.put("KEY_NOTIFY", "payload");
        AlarmTimerUtil.setAlarmTimer(app, 3, 1800000000000L, "com.minigames.space.NOTIFY", extras);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1800000000000L, alarm.getTriggerAtMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.minigames.space.NOTIFY", intent.getAction());
        assertEquals("payload", intent.getStringExtra("KEY_NOTIFY"));

        AlarmTimerUtil.cancelAlarmTimer(app, "com.minigames.space.NOTIFY", 3);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
