/*
 * Checks, through the lines logged under the JavaScript bridge tag, that RewardVideoManager
 * reports ad loading and playing to the game in order. A loaded ad plays only once. Playing before
 * any load calls nothing and logs "not ready" with the placement name.
 */
package org.cocos2dx.javascript.TTAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrevo.sdk.Logs;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {

    @Before
    public void start() {
        // AppActivity inits RewardVideoManager with itself
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void loadThenPlayReachesTheGame() {
        RewardVideoManager.loadAd();
        // Idling runs the callbacks posted to the main looper before the log is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("jsCallbackAdLoadFinish()"), Logs.of(Cocos2dxJavascriptJavaBridge.TAG));

        RewardVideoManager.playVideoAd("shop");
        ShadowLooper.idleMainLooper();
        // A full play adds start, success, reward verification and close, in that order, after the
        // load line.
        assertEquals(Arrays.asList("jsCallbackAdLoadFinish()", "jsCallbackAdDidStart()", "jsCallbackAdDidSucceed()",
                "jsCallbackAdRewardVerify()", "jsCallbackAdDidClose()"), Logs.of(Cocos2dxJavascriptJavaBridge.TAG));

        // played once: the next play waits for a new load
        RewardVideoManager.playVideoAd("shop");
        ShadowLooper.idleMainLooper();
        // Still 5 lines, so the third play added nothing.
        assertEquals(5, Logs.of(Cocos2dxJavascriptJavaBridge.TAG).size());
    }

    @Test
    public void playBeforeLoadPlaysNothing() {
        RewardVideoManager.playVideoAd("shop");
        ShadowLooper.idleMainLooper();
        // Nothing reaches the game, and only the manager's own "not ready" line is logged.
        assertTrue(Logs.of(Cocos2dxJavascriptJavaBridge.TAG).isEmpty());
        assertTrue(Logs.has("RewardVideoManager", "playVideoAd not ready:shop"));
    }
}
