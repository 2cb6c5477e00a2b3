/*
 * Stand-in for the rewarded-video ad SDK's ad (an ad service, not rebuilt): a load makes the ad
 * ready and reports it loaded; a show of a ready ad reports play start, play end, reward and
 * close, each on the main thread, and the ad is no longer ready after it.
 */
package com.anythink.b.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private b listener;
    private boolean ready;

    public a(Context context, String placementId) {
    }

    public void a(String userId, String customData) {
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public boolean b() {
        return ready;
    }

    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.a();
            }
        });
    }

    public void a(Activity activity, String scenario) {
        if (!ready) {
            return;
        }
        ready = false;
        final com.anythink.core.b.a adInfo = new com.anythink.core.b.a();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(adInfo);
                listener.b(adInfo);
                listener.e(adInfo);
                listener.c(adInfo);
            }
        });
    }
}
