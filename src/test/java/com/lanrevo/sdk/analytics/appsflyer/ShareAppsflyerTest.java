/*
 * Checks the AppsFlyer wrapper under Robolectric. init sets the SDK key only for a non-empty AppId
 * that is not switched off by "Enabled" = "0". trackEvent renames revenue and currency to the
 * SDK's own keys and refuses an empty event name. The conversion listener's callbacks reach the
 * IAnalyticsListener and fill what GetReportData returns. Each test works on the object
 * getInstance returns, held in the field below.
 */
package com.lanrevo.sdk.analytics.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.lanrevo.sdk.Logs;
import com.lanrevo.sdk.analytics.base.AnalyticsType;
import com.lanrevo.sdk.analytics.base.IAnalyticsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareAppsflyerTest {
    private final ShareAppsflyer appsflyer = ShareAppsflyer.getInstance();

    @Before
    public void start() {
        // Debug logging is turned on for both the SDK and the wrapper because the assertions read
        // logged lines.
        AppsFlyerLib.getInstance().setDebugLog(true);
        appsflyer.setDebug(true);
    }

    /**
     * Builds a parameter map from alternating key and value strings, so map("AppId", "DEVKEY")
     * gives {AppId=DEVKEY}. An odd count of arguments throws at pairs[i + 1].
     */
    private static HashMap<String, Object> map(String... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void trackingStartsOnlyWhenEnabledWithAnAppId() {
        // This init has "Enabled" set to "0", so it is switched off even though an AppId is given.
        appsflyer.init(RuntimeEnvironment.getApplication(), map("Enabled", "0", "AppId", "DEVKEY"));
        appsflyer.init(RuntimeEnvironment.getApplication(), map("AppId", ""));
        // The null shows that neither the disabled init nor the empty-AppId init set the SDK key.
        assertNull(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        appsflyer.init(RuntimeEnvironment.getApplication(), map("AppId", "DEVKEY"));
        // A non-empty AppId with no "Enabled" key is enough to set the key.
        assertEquals("DEVKEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void trackEventMapsRevenueAndCurrency() throws Exception {
        appsflyer.init(RuntimeEnvironment.getApplication(), map("AppId", "DEVKEY"));
        // An empty event name is refused with a log line and is not sent.
        appsflyer.trackEvent("", map("level", "3"));
        assertTrue(Logs.has("ShareAppsflyer", "trackEvent, eventToken is empty"));

        appsflyer.trackEvent("af_purchase", map("revenue", "4.99", "currency", "USD", "level", "3"));
        // waitFor is used rather than has, so the test waits until the purchase line shows up in
        // the SDK's log.
        assertTrue(Logs.waitFor("AppsFlyer_4.8.13", "\"eventName\":\"af_purchase\""));
        // Joins every logged line that names af_purchase into one string, so the checks below see
        // the whole payload. With "" as the start value, no match gives "".
        String sent = Logs.of("AppsFlyer_4.8.13").stream().filter(m -> m.contains("af_purchase")).reduce("", String::concat);
        // The quotes are escaped because the event values appear as a JSON string nested inside
        // the logged JSON. The revenue is sent as the number 4.99 under af_revenue, not as a
        // string.
        assertTrue(sent, sent.contains("\\\"af_revenue\\\":4.99") && sent.contains("\\\"af_currency\\\":\\\"USD\\\""));
        // Keys without a mapping, such as level, pass through as strings, and the original
        // "revenue" key does not stay in the payload.
        assertTrue(sent, sent.contains("\\\"level\\\":\\\"3\\\"") && !sent.contains("\\\"revenue\\\""));
    }

    @Test
    public void callbacksReachTheListenerAndFillTheReportData() throws Throwable {
        List<String> calls = new ArrayList<>();
        appsflyer.init(RuntimeEnvironment.getApplication(), map("AppId", "DEVKEY"));
        appsflyer.setListener(new IAnalyticsListener() {
            public void onSessionSuccess(AnalyticsType type, String info) { calls.add("session " + info); }
            public void onSessionFailure(AnalyticsType type, String error) { calls.add("failure " + error); }
            public void onEventSuccess(AnalyticsType type, String info) { calls.add("event " + info); }
            public void onEventFailure(AnalyticsType type, String error) { calls.add("event failure " + error); }
            public void onAttributionChanged(AnalyticsType type, String info) { calls.add("attribution " + info); }
        });
        // Before any attribution arrives, GetReportData gives "" rather than null.
        assertEquals("", appsflyer.GetReportData("network"));

        // Each callback below is invoked directly on the conversion listener that Logs hands back.
        AppsFlyerConversionListener listener = Logs.appsFlyerListener();
        listener.onInstallConversionDataLoaded(Collections.singletonMap("af_status", "Organic"));
        listener.onInstallConversionFailure("offline");
        HashMap<String, String> attribution = new HashMap<>();
        attribution.put("media_source", "unity_ads");
        attribution.put("campaign", "winter");
        attribution.put("adgroup", "group1");
        attribution.put("ad_id", "ad9");
        listener.onAppOpenAttribution(attribution);

        // Three callbacks give three listener calls. Conversion data becomes a session success
        // carrying the map as JSON. The failure text is wrapped as {"message":...}. App-open
        // attribution becomes onAttributionChanged.
        assertEquals(3, calls.size());
        assertEquals("session {\"af_status\":\"Organic\"}", calls.get(0));
        assertEquals("failure {\"message\":\"offline\"}", calls.get(1));
        assertTrue(calls.get(2).startsWith("attribution {"));
        // The attribution keys map to report names as follows: media_source to network, campaign
        // to campaign, adgroup to adgroup, and ad_id to creative.
        assertEquals("unity_ads", appsflyer.GetReportData("network"));
        assertEquals("winter", appsflyer.GetReportData("campaign"));
        assertEquals("group1", appsflyer.GetReportData("adgroup"));
        assertEquals("ad9", appsflyer.GetReportData("creative"));
    }
}
