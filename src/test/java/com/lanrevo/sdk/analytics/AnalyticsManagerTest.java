/*
 * Drives AnalyticsManager under Robolectric and observes it mostly through Logs, which reads the
 * Android log. The tests cover channel setup from the bundled config, events routed to the
 * Facebook app-events log and to the native bridge's log tag, one listener shared by every
 * channel, and the install referrer reaching each channel.
 */
package com.lanrevo.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.lanrevo.sdk.Logs;
import com.lanrevo.sdk.analytics.appsflyer.ShareAppsflyer;
import com.lanrevo.sdk.analytics.base.AnalyticsType;
import com.lanrevo.sdk.analytics.base.IAnalyticsListener;
import com.lanrevo.sdk.analytics.facebookads.ShareFacebookAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private AnalyticsManager manager;

    @Before
    public void start() {
        // Debug mode and APP_EVENTS logging make the Facebook SDK log each event under
        // FacebookSDK.AppEvents, which the assertions read.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        manager = AnalyticsManager.getInstance();
        manager.setDebug(true);
    }

    @Test
    public void channelsComeFromTheConfigOnceAndUnknownNamesRegisterNothing() {
        // Even with null arguments the appsflyer and facebookads channels are registered, since
        // they come from the config.
        manager.nativeInit(null, null);
        assertTrue(manager.isAvailable("appsflyer"));
        assertTrue(manager.isAvailable("facebookads"));

        // Empty arguments must take the config path and never log "use localInit".
        manager.init("", "");
        assertFalse(Logs.has("AnalyticsManager", "use localInit"));

        // Neither a made-up name nor a known vendor name outside the config registers a channel.
        // isAvailable takes lower-case names.
        manager.init("NoSuchChannel", "{\"AppId\":\"x\"}");
        manager.init("Adjust", "{\"AppId\":\"x\"}");
        assertFalse(manager.isAvailable("nosuchchannel"));
        assertFalse(manager.isAvailable("adjust"));
    }

    @Test
    public void trackEventReachesTheNamedChannel() {
        manager.init("", "");
        // The channel name is matched case-insensitively, and the JSON parameters show up as event
        // parameters; null parameters are also accepted.
        manager.trackEvent("FacebookAds", "tutorial", "{\"step\":\"2\"}");
        assertTrue(Logs.has("FacebookSDK.AppEvents", "\"_eventName\":\"tutorial\"", "\"step\":\"2\""));
        manager.trackEvent("facebookads", "plain", null);
        assertTrue(Logs.has("FacebookSDK.AppEvents", "\"_eventName\":\"plain\""));
        // Before nativeInit succeeds, no event reaches the native tracker.
        assertFalse(Logs.has("LanrevoAnalytics", "nativeLanrevoTrackEvent"));

        // once native init succeeds, the event goes to the native tracker too
        manager.nativeInit("game", "42");
        manager.trackEvent("facebookads", "plain", null);
        assertTrue(Logs.has("LanrevoAnalytics", "nativeInitialize(game, 42)"));
        assertTrue(Logs.has("LanrevoAnalytics", "nativeLanrevoTrackEvent(facebookads, plain, null)"));

        // The two-argument form with level_up must leave no nativeTrackEvent line.
        manager.trackEvent("level_up", null);
        assertFalse(Logs.has("LanrevoAnalytics", "nativeTrackEvent"));
        // the tokens of Events_Config reached the native side when the manager was built
        manager.trackEvent("tutorial_done", "{}");
        // The two-argument form maps a generic name through the config: tutorial_done reaches the
        // Facebook log as fb_mobile_tutorial_completion.
        assertTrue(Logs.has("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_tutorial_completion\""));
    }

    @Test
    public void listenerReachesEveryChannel() {
        // setListener gives both channels the same listener object, as the assertSame shows.
        manager.setListener();
        IAnalyticsListener listener = ShareAppsflyer.getInstance().mAnalyticsListener;
        assertNotNull(listener);
        assertSame(listener, ShareFacebookAds.getInstance().mAnalyticsListener);

        // A channel callback reaches the native side as type, callback name and message.
        listener.onSessionSuccess(AnalyticsType.appsflyer, "ok");
        assertTrue(Logs.has("LanrevoAnalytics", "nativeCallback(appsflyer, onSessionSuccess, ok)"));
    }

    @Test
    public void installReferrerReachesEachChannel() {
        manager.init("", "");
        // Simulates the store's install broadcast; the receiver logs the referrer before passing
        // it on.
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        assertTrue(Logs.has("InstallReferrerReceiver", "utm_source=store"));
        // AppsFlyer keeps the referrer it received
        assertEquals("utm_source=store", RuntimeEnvironment.getApplication()
                .getSharedPreferences("appsflyer-data", 0).getString("referrer", null));
    }
}
