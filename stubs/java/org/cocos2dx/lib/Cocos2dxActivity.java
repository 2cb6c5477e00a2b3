/*
 * Stand-in for the Cocos engine's activity (the engine is not rebuilt here): there is no GL
 * thread, so a task for it runs at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
