/*
 * Sends each message to the Android debug log under its tag.
 */
package com.dorvalor.plugin.util;

import android.util.Log;

public final class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
