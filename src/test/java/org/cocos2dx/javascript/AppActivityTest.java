/*
 * Starts AppActivity through setup and then pause. It checks that the SDK service is initialised,
 * that the appsflyer and facebookads analytics are available, that pause states false and then
 * true reach the native side, and that the data report init used the config's AppId.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import com.lanrevo.sdk.Logs;
import com.lanrevo.sdk.analytics.AnalyticsManager;

import org.cocos2dx.javascript.sdk.LanreVoSDKService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsTheSdkPartsGoing() {
        // Sends the Android log to standard output so it can be read when the test runs.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup().pause();

        assertTrue(LanreVoSDKService.isInit());
        assertTrue(AnalyticsManager.getInstance().isAvailable("appsflyer"));
        assertTrue(AnalyticsManager.getInstance().isAvailable("facebookads"));
        // Resume reports false and the later pause reports true.
        assertTrue(Logs.has("LanrevoSDK", "nativeOnApplicationPause(false)"));
        assertTrue(Logs.has("LanrevoSDK", "nativeOnApplicationPause(true)"));
        assertTrue(Logs.has("DataReport", "nativeInit(YOUR_LANREVO_APP_ID)"));
    }
}
