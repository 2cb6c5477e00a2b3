/*
 * Static entry points that pass debug, install, uninstall and a test crash on to the
 * ExceptionHandler singleton.
 */
package com.lanrevo.sdk.crashlytics.internal;

import com.lanrevo.sdk.tools.ActivityUtil;
import com.lanrevo.sdk.tools.ContextUtil;

public class LanrevoCrashlytics {

    private static String TAG = "LanrevoCrashlytics";
    /**
     * Starts false, while ExceptionHandler's own flag starts true until SetDebug is called.
     */
    private static boolean mDebug = false;

    public static boolean isDebug() {
        return  mDebug;
    }

    public static void SetDebug(boolean debug) {
        mDebug = debug;
        ExceptionHandler.getInstance().setDebug(debug);
    }

    /**
     * Install is handed to ActivityUtil's runTaskOnUIThread, so the thread recorded by install is
     * the one that runs that task.
     */
    public static void Install() {
        ActivityUtil.getInstance().runTaskOnUIThread(new Runnable() {
            public void run() {
                ExceptionHandler.getInstance().install(ContextUtil.getApplicationContext());
            }
        });
    }

    public static void Uninstall() {
        ExceptionHandler.getInstance().uninstall();
    }

    /**
     * Throws a timestamped RuntimeException inside a UI task, which exercises the handler's
     * main-thread path.
     */
    public static void Raise() {
        ActivityUtil.getInstance().runTaskOnUIThread(new Runnable() {
            public void run() {
                String crash = "Test Crash" + System.currentTimeMillis();
                throw new RuntimeException(crash);
            }
        });
    }
}
