/*
 * Captures uncaught exceptions in the process, writes a text report about the device, app, memory
 * and failing thread to a cache file, and then forwards the exception to the handler that was the
 * default before it. The singleton replaces the process-wide default handler as soon as it is
 * first created. install also runs a nested Looper.loop inside a main-thread message, so
 * exceptions thrown by main-thread messages are caught there and the main thread keeps looping.
 * Both paths meet in handleUncaughtException, which does the slow work on a separate thread;
 * uninstall ends the nested loop by posting a message that throws UninstallException, and
 * getUncaughtException reads the saved report back.
 */
package com.lanrevo.sdk.crashlytics.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    /**
     * Called on the background save thread once a report has been written, and only while the
     * handler is still installed.
     */
    public interface HandleCallback {
        void onNotify();
    }

    /**
     * Starts true here, so logging and crash toasts stay on until setDebug(false) is called.
     */
    private boolean mDebug = true;
    private static ExceptionHandler mInstance = null;
    /**
     * The handler that was the process default before this one; each handled exception is passed
     * on to it unless defaultHandleUncaughtException skips it.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler = null;
    private HandleCallback mHandleCallback = null;
    /**
     * Set only by getUncaughtException; once true, exceptions keep being reported even after
     * uninstall.
     */
    private boolean mIsReportEnabled = false;
    private boolean mPass2DefaultHandler = true;
    private boolean mIsInstalled = false;
    /**
     * Volatile because the hook writes it on the main thread while the background save thread
     * reads it in defaultHandleUncaughtException.
     */
    private volatile boolean mIsMainLooperHooked = false;
    /**
     * mPid, mThread and mContext record the process, thread and context of the install call; they
     * are used in log and report text, and mContext is needed for file access.
     */
    private int mPid = 0;
    private Thread mThread = null;
    private Context mContext = null;
    /**
     * Cache file that saveException writes and that getUncaughtException and the ten second check
     * read.
     */
    private static final String dumpFilename = "Lanrevo-UncaughtException.temp";



    /**
     * Runs once, from getInstance, so the default handler is replaced the first time the singleton
     * is requested, even before install.
     */
    private ExceptionHandler() {
        // Get current default uncaught exception handler
        if (mDefaultUncaughtExceptionHandler == null) {
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {

                    // The log line is wrapped because mThread is still null until install, and a
                    // failure while logging must not stop the exception from being handled.
                    try {
                        Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " +
                                mThread.getId() + ", context: " + mContext + ", catch thread: " +
                                thread.toString());
                    } catch (Throwable throwable1) {
                    }
                    ExceptionHandler.this.handleUncaughtException(thread, throwable);
                }
            };
            // Install our own uncaught exception handler
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
    }

    /**
     * Double-checked creation; the synchronized block keeps two first callers from both
     * constructing an instance, each of which would install its own default handler.
     */
    public static ExceptionHandler getInstance() {
        if (mInstance == null) {
            synchronized (ExceptionHandler.class) {
                if (mInstance == null) {
                    mInstance = new ExceptionHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * Logs only when turning debug on, using the caller's pid and thread because install may not
     * have run yet.
     */
    public void setDebug(boolean debug) {
        if (debug) {
            Log.d(TAG, "setDebug: true, pid: " + android.os.Process.myPid() + ", thread: " + Thread.currentThread().toString() + ", tid: " + Thread.currentThread().getId());
        }
        mDebug = debug;
    }

    public void setCallback(HandleCallback callback) {
        mHandleCallback = callback;
    }

    /**
     * A second call is a no-op while installed; after uninstall, it records the new caller and
     * posts a fresh hook.
     */
    public void install(Context context) {
        if (mIsInstalled) {
            if (mDebug) {
                Log.w(TAG, "install, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " +
                        mThread.getId() + ", context: " + mContext + ", is installed");
            }
            return;
        }
        mPid = android.os.Process.myPid();
        mThread = Thread.currentThread();
        mContext = context;
        // Add a hook in the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mIsMainLooperHooked = true;
                // Each pass re-enters Looper.loop inside this message. A main-thread message that
                // throws unwinds to the catch below instead of out of the outer loop, and the
                // while starts looping again, so the failing message is dropped but the main
                // thread survives.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable throwable) {
                        try {
                            // The throw posted by uninstall ends the hook: returning from run
                            // hands control back to the outer Looper.loop.
                            if (throwable instanceof UninstallException) {
                                if (mDebug) {
                                    Log.w(TAG, "Warning, pid: " + mPid + ", thread: " +
                                            mThread.toString() + ", tid: " + mThread.getId() +
                                            ", context: " + mContext + ", get UninstallException");
                                }
                                mIsMainLooperHooked = false;
                                return;
                            }
                        } catch (Throwable throwable1) {
                            try {
                                Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() +
                                        ", tid: " + mThread.getId() + ", context: " + mContext +
                                        ", throwable instanceof UninstallException Throwable: " +
                                        throwable1.toString());
                            } catch (Throwable throwable2) {
                            }
                        }
                        try {
                            Log.e(TAG, "Error, pid: " + mPid + ", thread: " + mThread.toString() +
                                    ", tid: " + mThread.getId() + ", context: " + mContext +
                                    ", catch main looper thread: " +
                                    Looper.getMainLooper().getThread().toString() +
                                    ", tid: " + Looper.getMainLooper().getThread().getId());
                        } catch (Throwable throwable1) {
                        }
                        // Main-thread exceptions are reported against the main looper's thread,
                        // and the while then resumes looping.
                        ExceptionHandler.this.handleUncaughtException(
                                Looper.getMainLooper().getThread(), throwable);
                    }
                }
            }
        });
        // Set right away, even though the posted hook may not be running yet.
        mIsInstalled = true;
        if (mDebug) {
            Log.d(TAG, "install, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " +
                    mThread.getId() + ", context: " + mContext +
                    ", default uncaught exception handler: " + mDefaultUncaughtExceptionHandler);
        }
    }

    /**
     * A call when not installed only logs.
     */
    public void uninstall() {
        if (!mIsInstalled) {
            if (mDebug) {
                Log.w(TAG, "uninstall, pid: " + android.os.Process.myPid() + ", thread: " +
                        Thread.currentThread().toString() + ", tid: " +
                        Thread.currentThread().getId() + ", not installed");
            }
            return;
        }
        // Cleared immediately, so exceptions caught before the posted throw runs are treated as
        // uninstalled, unless reporting was enabled.
        mIsInstalled = false;
        if (mDebug) {
            Log.d(TAG, "uninstall, pid: " + mPid + ", thread: " + mThread.toString() + ", tid: " +
                    mThread.getId() + ", context: " + mContext);
        }
        // Inject an exception to upper layers of Looper.loop();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                throw new UninstallException("UninstallException");
            }
        });
    }

    /**
     * Calling this turns reporting on for the rest of the process. mContext is only set by
     * install, so a call before install passes null to readFromCacheFile. A null result is
     * returned as an empty string.
     */
    public String getUncaughtException(boolean existsRemove) {
        mIsReportEnabled = true;
        String exceptionInfo = LanrevoCrashlyticsUtil.readFromCacheFile(mContext, dumpFilename, existsRemove);
        if (exceptionInfo == null) {
            exceptionInfo = "";
        }
        if (LanrevoCrashlytics.isDebug()) {
            LanrevoCrashlyticsUtil.LogDebug(TAG, "getUncaughtException, is report enabled: " + mIsReportEnabled +
                    ", is installed: " + mIsInstalled + "\n" + exceptionInfo);
        }
        return exceptionInfo;
    }

    /**
     * When the handler is neither installed nor reporting, the exception goes straight to the
     * previous handler with no report.
     */
    private void handleUncaughtException(final Thread thread, final Throwable throwable) {
        if (!mIsInstalled && !mIsReportEnabled) {
            defaultHandleUncaughtException(thread, throwable);
            return;
        }
        if (mDebug) {
            try {
                String message = "Catch Exception, thread: " + thread.toString() + ", stackTrace: " +
                        LanrevoCrashlyticsUtil.getStackTrace(throwable);
                LanrevoCrashlyticsUtil.toastMakeText(mContext, message);
            } catch (Throwable throwable1) {
            }
        }
        // Writing the report and forwarding to the previous handler happen on a new thread, so the
        // thread that threw, possibly the main thread inside the hook, returns at once.
        try {
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    } catch (Throwable throwable) {
                        if (mDebug) {
                            Log.w(TAG, "handleUncaughtException, setThreadPriority Throwable: " + throwable.toString());
                        }
                    }
                    try {
                        saveException(thread, throwable);
                        try {
                            // Waits 10 seconds after saving. If the process is still alive then, a
                            // note saying so, with 10000 / 1000.0 printed as 10.0, is put in front
                            // of the saved report and the file is written again.
                            Thread.sleep(10000);
                            if (mDebug) {
                                Log.d(TAG, "handleUncaughtException, Thread is still running after Thread.sleep: " + (10000 / 1000.0) + " seconds");
                            }
                            String messages = LanrevoCrashlyticsUtil.readFromCacheFile(mContext, dumpFilename, false);
                            if (messages != null && !messages.isEmpty()) {
                                messages = "handleUncaughtException, Thread is still running after Thread.sleep: " + (10000 / 1000.0) + " seconds\n" +  messages;
                                LanrevoCrashlyticsUtil.saveToCacheFile(mContext, messages, dumpFilename);
                            }
                        } catch (Throwable throwable) {
                            if (mDebug) {
                                Log.e(TAG, "handleUncaughtException, Thread.sleep Throwable: " + throwable.toString());
                            }
                        }
                    } catch (Throwable throwable) {
                        if (mDebug) {
                            Log.e(TAG, "handleUncaughtException, saveException Throwable: " + throwable.toString());
                        }
                    }

                    // The callback and the forward run only after the 10 second wait, or sooner if
                    // saving or sleeping throws.
                    if (mIsInstalled) {
                        if (mHandleCallback != null) {
                            mHandleCallback.onNotify();
                        }
                    }
                    if (mPass2DefaultHandler) {
                        defaultHandleUncaughtException(thread, throwable);
                    }
                }
            }, "ExceptionHandler-saveException");
            // If the thread cannot be created or started, the exception is only logged and is not
            // forwarded.
            saveThread.start();
        } catch (Throwable throwable1) {
            if (mDebug) {
                Log.e(TAG, "handleUncaughtException, saveThread Throwable: " + throwable1.toString());
            }
        }
    }

    /**
     * Also called directly for exceptions that arrive while the handler is neither installed nor
     * reporting.
     */
    private void defaultHandleUncaughtException(Thread thread, Throwable throwable) {
        if (mDebug) {
            Log.d(TAG, "defaultHandleUncaughtException, is report enabled: " + mIsReportEnabled +
                    ", is installed: " + mIsInstalled + ", pid: " + android.os.Process.myPid() +
                    ", thread: " + thread.toString() + ", tid: " + thread.getId() + ", stackTrace: " +
                    LanrevoCrashlyticsUtil.getStackTrace(throwable));
        }
        try {
            if (mDefaultUncaughtExceptionHandler != null) {
                try {
                    String simpleName = mDefaultUncaughtExceptionHandler.getClass().getSimpleName();
                    // A previous handler whose class name contains "killapp" is skipped, so it
                    // cannot end the process, unless the main thread is dying with no hook
                    // looping it.
                    if (simpleName != null && simpleName.toLowerCase().contains("killapp")
                            && (mIsMainLooperHooked || thread != Looper.getMainLooper().getThread())) {
                        Log.w(TAG, "handleUncaughtException, the default uncaught exception handler is trying to kill the application, now stop it");
                        return;
                    }
                } catch (Throwable throwable2) {
                    if (mDebug) {
                        Log.e(TAG, "handleUncaughtException, getSimpleName, Throwable: " + throwable2.toString());
                    }
                }
                // Any error thrown by the previous handler is caught and logged below.
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        } catch (Throwable throwable2) {
            if (mDebug) {
                Log.e(TAG, "handleUncaughtException, Throwable: " + throwable2.toString());
            }
        }
    }

    /**
     * Builds the report in a fixed order, device and app facts first and the stack trace last, and
     * times each stage.
     */
    private void saveException(Thread thread, Throwable throwable) {
        long startTotalTime = System.currentTimeMillis();

        // Basic device information, stable information
        long startBasicInfoTime = System.currentTimeMillis();
        StringBuilder exceptionInfo = new StringBuilder();
        // Optional fields sit in their own try blocks, so a failing lookup drops only its own line
        // and not the whole report.
        try {
            exceptionInfo.append("Device model: ").append(Build.BRAND).append(", ").append(Build.MANUFACTURER).append(", ").append(Build.MODEL).append(", ").append(Build.ID);
        } catch (Throwable throwable1) {
        }
        try {
            exceptionInfo.append("\n").append("Device fingerprint: ").append(Build.FINGERPRINT);
        } catch (Throwable throwable1) {
        }
        try {
            exceptionInfo.append("\n").append("ABI: ").append(LanrevoCrashlyticsUtil.getABI());
        } catch (Throwable throwable1) {
        }
        exceptionInfo.append("\n").append("Android OS: ").append(Build.VERSION.RELEASE).append(", API: ").append(Build.VERSION.SDK_INT);
        String applicationName = LanrevoCrashlyticsUtil.getApplicationName();
        if (applicationName != null && !applicationName.isEmpty()) {
            exceptionInfo.append("\n").append("Application: ").append(applicationName);
        }
        try {
            String packageName = mContext.getPackageName();
            exceptionInfo.append("\n").append("Package name: ").append(packageName);
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            // For example, versionName 1.2 and versionCode 5 give 1.2(5).
            String versionName = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            exceptionInfo.append("\n").append("Apk version: ").append(versionName);
        } catch (Throwable throwable1) {
        }
        String signatureSha1 = LanrevoCrashlyticsUtil.getSignature(mContext, "SHA-1");
        if (signatureSha1 != null && !signatureSha1.isEmpty()) {
            exceptionInfo.append("\n").append("Signature: ").append(signatureSha1);
        }
        try {
            // The pattern puts milliseconds after a colon and ends with the time zone name.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S z");
            Date date = new Date();
            String fileDate = formatDate.format(date);
            exceptionInfo.append("\n").append("Date: ").append(fileDate);
        } catch (Throwable throwable1) {
        }
        try {
            exceptionInfo.append("\n").append("App in foreground: ").append(LanrevoCrashlyticsUtil.isAppInForeground(mContext, mContext.getPackageName()) ? "1" : "0");
        } catch (Throwable throwable1) {
        }
        int googlePlayServicesAvailability = LanrevoCrashlyticsUtil.isGooglePlayServicesAvailable(mContext);
        exceptionInfo.append("\n").append("Google Play Services availability: ").append(googlePlayServicesAvailability).append("(").append(LanrevoCrashlyticsUtil.getGoogleApiAvailability(googlePlayServicesAvailability)).append(")");
        // Covers everything from the device model through Play Services availability.
        long basicInfoTakeTime = System.currentTimeMillis() - startBasicInfoTime;
        exceptionInfo.append("\n").append("basic info elapsedTime: ").append(basicInfoTakeTime).append(" ms");

        // Memory information
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            LanrevoCrashlyticsUtil.DumpDeviceMemoryInfo(activityManager, exceptionInfo);
            LanrevoCrashlyticsUtil.DumpRuntimeMemoryInfo(activityManager, exceptionInfo);
            LanrevoCrashlyticsUtil.DumpProcessMemoryInfo(mContext, activityManager, exceptionInfo);
        } catch (Throwable throwable1) {
        }

        // Exception stack trace information
        long startExceptionTime = System.currentTimeMillis();
        // This stage's timer starts before these state lines, so its figure includes them as well
        // as building the stack trace text.
        exceptionInfo.append("\n").append("installed: ").append(mIsInstalled).append(", report enabled: ").append(mIsReportEnabled).append("\n").append("caught by pid: ").append(mPid);
        if (mThread != null) {
            exceptionInfo.append(", thread: ").append(mThread.toString()).append(", tid: ").append(mThread.getId());
        }
        if (mContext != null) {
            exceptionInfo.append(", context: ").append(mContext.toString());
        }
        if (mDefaultUncaughtExceptionHandler != null) {
            exceptionInfo.append(", thread default uncaught exception handler: ").append(mDefaultUncaughtExceptionHandler.toString());
        }
        exceptionInfo.append("\n").append("exception at thread: ").append(thread.toString()).append(", tid: ").append(thread.getId());
        String stackTrace = LanrevoCrashlyticsUtil.getStackTrace(throwable);
        long exceptionTakeTime = System.currentTimeMillis() - startExceptionTime;
        exceptionInfo.append("\n").append("stack trace info elapsedTime: ").append(exceptionTakeTime).append(" ms");
        // Measured from the start of the method, so it spans the basic info, memory and stack
        // trace stages.
        long totalTakeTime = System.currentTimeMillis() - startTotalTime;
        exceptionInfo.append("\n").append("total elapsedTime: ").append(totalTakeTime).append(" ms").append("\n").append("stackTrace: ").append(stackTrace);
        String exceptionContext =  exceptionInfo.toString();
        if (mDebug) {
            Log.e(TAG, "saveException: \n" + exceptionContext);
        }
        // Written under dumpFilename, where getUncaughtException and the 10 second check later
        // read it.
        LanrevoCrashlyticsUtil.saveToCacheFile(mContext, exceptionContext, dumpFilename);
    }
}
