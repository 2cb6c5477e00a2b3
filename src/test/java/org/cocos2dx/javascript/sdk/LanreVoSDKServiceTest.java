/*
 * Drives the singleton LanreVoSDKService after @Before has set up AppActivity under Robolectric,
 * and checks its effects only through the lines Logs records per tag. The tests cover the fields
 * of the native data report, a tick that must log no Throwable, and which tracking channels a
 * tracked event reaches.
 */
package org.cocos2dx.javascript.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.lanrevo.sdk.Logs;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanreVoSDKServiceTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void reportEventSendsEventRoleAndValues() throws Exception {
        LanreVoSDKService.getInstance().setLanreVoInfo("role7", "1700000000");
        LanreVoSDKService.getInstance().reportEvent("login", "{\"level\":3}");

        String line = Logs.of("DataReport").get(1); // after the start's nativeInit
        // Cuts "nativeReportData(" and the closing parenthesis, then splits the two argument
        // objects at "}, ", which assumes the first object holds no "}, " of its own; the first
        // part loses its brace there, so the next line adds it back.
        String[] json = line.substring("nativeReportData(".length(), line.length() - 1).split("}, ");
        JSONObject basic = new JSONObject(json[0] + "}");
        JSONObject extra = new JSONObject(json[1]);
        assertEquals("login", basic.getString("event"));
        assertEquals("1700000000", basic.getString("usercreatetime"));
        assertEquals("role7", extra.getString("uuid"));
        // getString coerces a number to its text, so this holds whether level arrives as 3 or "3".
        assertEquals("3", extra.getString("level"));
    }

    @Test
    public void updateTicksTheNativeSideOnceInitialised() {
        LanreVoSDKService.getInstance().update(0.016f);
        assertFalse(Logs.has("LanrevoSDKManager", "update, Throwable"));
    }

    @Test
    public void trackEventReachesTheChannelsHoldingATokenForIt() throws Exception {
        // Debug logging is switched on so that both SDKs write the event lines the assertions
        // below search for.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);

        LanreVoSDKService.getInstance().trackEvent("Level_Up");
        assertTrue(Logs.has("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_level_achieved\""));
        assertTrue(Logs.waitFor("AppsFlyer_4.8.13", "sendTrackingWithEvent: af_level_achieved"));

        // An event that neither SDK maps must add no Facebook log line, yet it must still reach
        // the native analytics call with empty parameters.
        int facebookEvents = Logs.of("FacebookSDK.AppEvents").size();
        LanreVoSDKService.getInstance().trackEvent("no_token_event");
        assertEquals(facebookEvents, Logs.of("FacebookSDK.AppEvents").size());
        assertTrue(Logs.has("LanrevoAnalytics", "nativeTrackEvent(no_token_event, {})"));
    }
}
