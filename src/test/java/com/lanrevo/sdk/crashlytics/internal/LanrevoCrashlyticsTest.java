package com.lanrevo.sdk.crashlytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrevo.sdk.Logs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanrevoCrashlyticsTest {

    @Test
    public void caughtCrashIsSavedAndReadBackOnce() throws Exception {
        LanrevoCrashlytics.SetDebug(true);
        LanrevoCrashlytics.Install();
        LanrevoCrashlytics.Install();
        assertTrue(Logs.has("ExceptionHandler", "is installed"));

        // off the main thread with no activity, Raise throws on a worker thread
        Thread raiser = new Thread(LanrevoCrashlytics::Raise);
        raiser.start();
        raiser.join();
        String dump = "";
        for (int i = 0; i < 200 && !dump.contains("Test Crash"); i++) {
            Thread.sleep(50);
            dump = ExceptionHandler.getInstance().getUncaughtException(false);
        }
        assertTrue(dump, dump.contains("java.lang.RuntimeException: Test Crash"));
        assertTrue(dump.contains("installed: true"));
        assertTrue(ExceptionHandler.getInstance().getUncaughtException(true).contains("Test Crash"));
        assertEquals("", ExceptionHandler.getInstance().getUncaughtException(true));

        // The main looper is never run here: under Robolectric the hook's Looper.loop() blocks it.
        LanrevoCrashlytics.Uninstall();
        assertTrue(Logs.has("ExceptionHandler", "uninstall, pid"));
        LanrevoCrashlytics.Uninstall();
        assertTrue(Logs.has("ExceptionHandler", "not installed"));
    }
}
