/*
 * Checks how CrashlyticsManager picks and builds a crash-reporting back end from a type name and
 * JSON parameters. Empty arguments fall back to the bugly entry of the config. A class with only a
 * constructor is still built. An unknown type or broken JSON leaves nothing available. nativeInit
 * uses the config when its first argument is empty and only calls the native side when it is not.
 */
package com.lanrevo.sdk.crashlytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrevo.sdk.Logs;
import com.lanrevo.sdk.moontonsdk.LanrevoSDKManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsManagerTest {
    private CrashlyticsManager manager;

    @Before
    public void freshManager() throws Exception {
        // Clears the static mInstance by reflection before each test, so getInstance makes a new
        // manager and no back end from an earlier test's init carries over.
        Field instance = CrashlyticsManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = CrashlyticsManager.getInstance();
    }

    @Test
    public void emptyParametersSetBuglyUpFromTheConfig() {
        manager.init("", "");
        assertTrue(manager.isAvailable("bugly"));
    }

    @Test
    public void backEndWithoutGetInstanceIsMadeWithItsConstructor() {
        // This type resolves to a class with a no-argument constructor and no static getInstance,
        // and it must still become available.
        manager.init("Firebase", "{\"AppId\":\"x\"}");
        assertTrue(manager.isAvailable("firebase"));
    }

    @Test
    public void unknownTypeOrMalformedJsonLeavesNothingAvailable() {
        manager.init("NoSuchBackEnd", "{\"AppId\":\"x\"}");
        // The JSON is cut off after "AppId":, so parsing fails.
        manager.init("Bugly", "{\"AppId\":");
        // isAvailable is queried with lower-case names.
        assertFalse(manager.isAvailable("nosuchbackend"));
        assertFalse(manager.isAvailable("bugly"));
    }

    @Test
    public void nativeInitWithoutGameIdFallsBackToTheConfig() {
        LanrevoSDKManager.getInstance();
        // An empty first argument makes bugly come up from the config, with no nativeInitialize
        // line logged.
        manager.nativeInit("", "/data/space");
        assertTrue(manager.isAvailable("bugly"));
        assertFalse(Logs.has("LanrevoCrashlytics", "nativeInitialize"));

        // A non-empty first argument is passed, together with the path, to the native call.
        manager.nativeInit("1.0", "/data/space");
        assertTrue(Logs.has("LanrevoCrashlytics", "nativeInitialize(1.0, /data/space)"));
    }
}
