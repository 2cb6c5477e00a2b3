/*
 * Checks the Facebook app-events wrapper through the SDK's APP_EVENTS log. An event sent before
 * init logs nothing. A parameter type of "Purchase" is logged as fb_mobile_purchase with
 * value-to-sum and currency. A purchase with an unknown currency code is not logged. Any other
 * event is logged under its own name with its parameters.
 */
package com.lanrevo.sdk.analytics.facebookads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.lanrevo.sdk.Logs;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareFacebookAdsTest {
    private static final String EVENTS = "FacebookSDK.AppEvents";

    private static HashMap<String, Object> map(String... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Counts the logged purchase lines, so comparing the count before and after a call shows
     * whether that call added a purchase.
     */
    private static long purchases() {
        return Logs.of(EVENTS).stream().filter(m -> m.contains("fb_mobile_purchase")).count();
    }

    @Test
    public void eventsReachTheLoggerAsTheirTypeSays() {
        // These two SDK settings make app events show up in the log under EVENTS.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // A new instance, not the singleton, that has not been through init. It is given null
        // parameters and must log nothing.
        new ShareFacebookAds().trackEvent("before_init", null);
        assertFalse(Logs.has(EVENTS, "before_init"));

        ShareFacebookAds facebook = ShareFacebookAds.getInstance();
        facebook.init(RuntimeEnvironment.getApplication(), map("AppId", "1234567890"));

        // The value string "4.99" is expected as the number 4.99 under _valueToSum, and
        // currencyCode as fb_currency.
        facebook.trackEvent("buy", map("type", "Purchase", "value", "4.99", "currencyCode", "USD"));
        assertEquals(1, purchases());
        assertTrue(Logs.has(EVENTS, "fb_mobile_purchase", "\"_valueToSum\":4.99", "\"fb_currency\":\"USD\""));
        // With the currency "ZZZ", the count stays at 1, so the second purchase was dropped.
        facebook.trackEvent("buy", map("type", "Purchase", "value", "1", "currencyCode", "ZZZ"));
        assertEquals(1, purchases());

        // Null parameters still log the event under its own name.
        facebook.trackEvent("open_map", null);
        assertTrue(Logs.has(EVENTS, "\"_eventName\":\"open_map\""));
        facebook.trackEvent("level", map("level", "5"));
        assertTrue(Logs.has(EVENTS, "\"_eventName\":\"level\"", "\"level\":\"5\""));
    }
}
