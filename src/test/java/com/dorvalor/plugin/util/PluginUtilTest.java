/*
 * Checks TaskExecutor's delayed run, DeviceInfo against the Robolectric test app's manifest, and
 * PrefsUtil with both a real context and a null one.
 */
package com.dorvalor.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.dorvalor.plugin.util.thread.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void executeDelayedRunsTheTaskAfterItsDelay() throws Exception {
        // A null task with no delay must not throw, or the test fails here.
        TaskExecutor.getInstance().executeDelayed(null, 0);
        CountDownLatch ran = new CountDownLatch(1);
        AtomicLong ranAt = new AtomicLong();
        // nanoTime is monotonic, so wall-clock changes cannot skew the measured delay.
        long start = System.nanoTime();
        TaskExecutor.getInstance().executeDelayed(() -> {
            ranAt.set(System.nanoTime());
            ran.countDown();
        }, 300);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The task may run late but never before its 300 ms.
        assertTrue(ranAt.get() - start >= TimeUnit.MILLISECONDS.toNanos(300));
    }

    @Test
    public void deviceInfoReadsThePackage() {
        // The expected package, version name and code 1 are those of the app Robolectric builds
        // for the tests.
        assertEquals("com.minigames.space", DeviceInfo.getPackageName(app));
        assertEquals("1.0", DeviceInfo.getVersionName(app));
        assertEquals(1, DeviceInfo.getVersionCode(app));
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getOsVersion());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), DeviceInfo.getSdkVersion());
    }

    @Test
    public void prefsUtilStoresStringsAndAnswersANullContext() {
        PrefsUtil.putString(app, "store", "key", "value");
        assertEquals("value", PrefsUtil.getString(app, "store", "key", "default"));
        assertEquals("default", PrefsUtil.getString(app, "store", "other", "default"));
        // With a null context the write is dropped. The read returns null rather than the default,
        // and getLong returns 0 rather than the default 5.
        PrefsUtil.putString(null, "store", "key", "lost");
        assertNull(PrefsUtil.getString(null, "store", "key", "default"));
        assertEquals(Long.valueOf(0L), PrefsUtil.getLong(null, "store", "key", 5L));
    }
}
