package org.cocos2dx.javascript.service;

import android.content.Context;

/**
 * Base of the game's SDK services; each service overrides the calls it needs.
 */
public abstract class SDKClass {

    /**
     * No-op by default; subclasses need not call super.
     */
    public void init(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
