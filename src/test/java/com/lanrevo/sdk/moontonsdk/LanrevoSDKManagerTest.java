/*
 * Drives LanrevoSDKManager's calls and uses the "LanrevoSDK" log to check which of them reach the
 * native side and in what order. Inits missing an id or a key are stopped with an error logged
 * under "LanrevoSDKManager".
 */
package com.lanrevo.sdk.moontonsdk;

import static org.junit.Assert.assertEquals;

import com.lanrevo.sdk.Logs;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanrevoSDKManagerTest {

    @Test
    public void callsReachTheNativeSide() {
        LanrevoSDKManager manager = LanrevoSDKManager.getInstance();
        manager.setDebug(true);
        // A null AppId and, on the next line, a null AppKey each stop with "AppId or AppKey is
        // NULL", giving the two error lines expected below.
        manager.init(null, "key");
        manager.init("app", null, "http://127.0.0.1/config");
        manager.init("app", "key", "http://127.0.0.1/config");
        // No native line is expected for update.
        manager.update(0.016f);
        manager.onApplicationPause(true);

        // Comparing the exact list checks both order and absence: setDebug, then only the complete
        // init, then pause.
        assertEquals(Arrays.asList("nativeSetDebug(true)", "nativeInit(app, key, http://127.0.0.1/config)",
                "nativeOnApplicationPause(true)"), Logs.of("LanrevoSDK"));
        // the two inits without an id stop with an error; no call fails on the native side
        assertEquals(Arrays.asList("AppId or AppKey is NULL", "AppId or AppKey is NULL"), Logs.of("LanrevoSDKManager"));
    }
}
