/*
 * Keeps a process-wide, weakly held reference to the current Activity and runs tasks on the main
 * thread. A task runs inline when the caller is already on that thread; otherwise it is posted
 * through that Activity or, if there is none, through a main-looper Handler. Callers must set the
 * reference with setCurrentActivity, and it does not keep the Activity alive.
 */
package com.lanrevo.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class ActivityUtil {

	private static ActivityUtil mInstance = new ActivityUtil();
	private WeakReference<Activity> sCurrentActivityWeakRef;
	
	private ActivityUtil() {
	}
	
	public static ActivityUtil getInstance() {
		return mInstance;
	}
	
    /**
     * Returns null if no Activity was set or if it has been garbage-collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        
        if (null != sCurrentActivityWeakRef && null != sCurrentActivityWeakRef.get()) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        
        return currentActivity;
    }
    
    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }
	
    public void runTaskOnUIThread(Runnable task) {
        boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());

        // Runs synchronously here, so the task finishes before this method returns, while the
        // posted paths return at once.
        if (isMainThread) {
            task.run();
        } else {
            Activity curActivity = getCurrentActivity();
            if (null != curActivity) {
                curActivity.runOnUiThread(task);
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }
        }
    }

}
