/*
 * Tests PushManager's local notifications on the main looper's clock. One added with a delay of
 * "60" appears only when 60 seconds have passed, with its title, text, push_icon small icon and
 * auto-cancel flag. cancelLocalNotification then removes the shown one and drops one still
 * pending.
 */
package org.cocos2dx.javascript.localPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.minigames.space.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void notificationShowsAtItsTimeAndCancelRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // The manager is given the application before any notification is added.
        PushManager.getInstance().init(app);

        // The first argument is the delay in seconds, as a string. Idling 59 seconds shows
        // nothing, and one more second shows the notification.
        PushManager.addNotification("60", "Fuel", "Your tank is full");
        // idleFor moves the main looper's clock forward and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Fuel", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your tank is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.push_icon, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // a pending one is dropped, a shown one removed
        PushManager.addNotification("30", "Later", "Never shown");
        // Cancelling straight after the add removes "Fuel" and drops "Later" before its 30 seconds
        // are up.
        PushManager.cancelLocalNotification();
        // 60 seconds is more than the dropped notification's 30, so it would have shown had it
        // still been pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, notifications.size());
    }
}
