/*
 * Stand-in for the Cocos engine's Java-to-JavaScript bridge: where the engine would evaluate the
 * script, it is written to the Android log, so a run shows each call that reached the game.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
