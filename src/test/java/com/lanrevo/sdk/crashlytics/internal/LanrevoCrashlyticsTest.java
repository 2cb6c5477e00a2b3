package com.lanrevo.sdk.crashlytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanrevo.sdk.Logs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanrevoCrashlyticsTest {
    /**
     * A copy-on-write list is used because the handler runs on the crashing threads, not on the
     * test thread.
     */
    private static final List<Thread> killed = new CopyOnWriteArrayList<>();

    /** In the system's place: its handler that ends the process. */
    static class KillApplicationHandler implements Thread.UncaughtExceptionHandler {
        /**
         * The thread is recorded instead of the process being ended, so the test run survives.
         */
        public void uncaughtException(Thread thread, Throwable throwable) {
            killed.add(thread);
        }
    }

    @Test
    public void caughtCrashIsSavedAndReadBackOnce() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(new KillApplicationHandler());
        LanrevoCrashlytics.SetDebug(true);
        // Not installed: a worker's crash leaves the process running, but a main thread that no
        // hook loops is dying, so its crash ends the process.
        crashOn(new RuntimeException("Early"));
        Thread main = Looper.getMainLooper().getThread();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(main, new RuntimeException("Main"));
        assertEquals(List.of(main), killed);

        LanrevoCrashlytics.Install();
        // The second Install only logs that the handler is already installed.
        LanrevoCrashlytics.Install();
        assertTrue(Logs.has("ExceptionHandler", "is installed"));

        // on the main thread Raise throws at once; a thread dying of it is caught and saved
        crashOn(assertThrows(RuntimeException.class, LanrevoCrashlytics::Raise));
        String dump = "";
        // The saved dump may not be readable at once, so this polls up to 200 times at 50 ms,
        // about 10 seconds in all.
        for (int i = 0; i < 200 && !dump.contains("Test Crash"); i++) {
            Thread.sleep(50);
            // false reads the dump and keeps it; true reads it and clears it, so the read after
            // that returns "".
            dump = ExceptionHandler.getInstance().getUncaughtException(false);
        }
        assertTrue(dump, dump.contains("java.lang.RuntimeException: Test Crash"));
        assertTrue(dump.contains("installed: true"));
        assertTrue(ExceptionHandler.getInstance().getUncaughtException(true).contains("Test Crash"));
        assertEquals("", ExceptionHandler.getInstance().getUncaughtException(true));

        // The main looper is never run here: under Robolectric the hook's Looper.loop() blocks it.
        LanrevoCrashlytics.Uninstall();
        assertTrue(Logs.has("ExceptionHandler", "uninstall, pid"));
        // A second Uninstall changes nothing and only logs "not installed".
        LanrevoCrashlytics.Uninstall();
        assertTrue(Logs.has("ExceptionHandler", "not installed"));
    }

    /**
     * join returns only after the thread has died, and its uncaught handler has run by then.
     */
    private static void crashOn(RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
    }
}
