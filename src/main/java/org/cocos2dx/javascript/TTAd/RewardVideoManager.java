/*
 * Connects a rewarded-video ad object to the Cocos2d-x JavaScript layer. init stores the context
 * and activity in static fields and builds the ad object with a listener. loadAd and playVideoAd
 * then act on that object on the UI thread. Each listener callback logs an event and posts a named
 * global JS function to the GL thread through Cocos2dxJavascriptJavaBridge.evalString. init must
 * run before any other call or callback, since they all read the static mainActive field; all
 * state is static even though access goes through getInstance.
 */
package org.cocos2dx.javascript.TTAd;

import android.content.Context;
import android.util.Log;

import com.anythink.b.b.a;
import com.anythink.b.b.b;
import com.anythink.core.b.g;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RewardVideoManager {
    private static final String TAG = "RewardVideoManager";
    private static RewardVideoManager mInstance;
    private static Context mainActiveContext;
    private static AppActivity mainActive;

    public static RewardVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new RewardVideoManager();
        }
        return mInstance;
    }

    public void init(Context context,AppActivity activity) {
        mainActiveContext = context;
        mainActive = activity;
        // This must follow the assignment of mainActive, because the listener built here reads
        // that static field each time a callback fires.
        mRewardVideoAd = initATReward(mainActive, PLACEMENT_ID);
        com.ironsource.c.c.a.a(mainActive);
    }

    public static Context getContext() {
        return mainActiveContext;
    }


    /**
     * This placement is fixed when the ad object is built; playVideoAd passes its own string
     * argument separately to the show call.
     */
    private static final String PLACEMENT_ID = "b5ea102050c837";

    /**
     * Stays null until init runs; loadRewardAd and playVideoAd check for null and log an error
     * instead of failing.
     */
    private static a mRewardVideoAd;

    private static a initATReward(AppActivity activity, String placeId) {
        a rewardVideoAd = new a(activity, placeId);
        rewardVideoAd.a("test_userid_001", "");
        // Each override logs one event name and queues a matching global JS function with
        // runOnGLThread, so the script runs on the GL thread, where the game's JS code executes.
        rewardVideoAd.a(new b() {
            @Override
            public void a() {
                Log.i(TAG, "onRewardedVideoAdLoaded");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdLoadFinish()");
                    }
                });
            }

            @Override
            public void a(g error) {
                Log.i(TAG, "onRewardedVideoAdFailed " + "error:" + error.d());
                // The code is read outside the Runnable and captured as an effectively final
                // local. It is concatenated raw into the call, so a code of 2001 yields
                // jsCallbackAdLoadError(2001).
                String errorCode = error.a();
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdLoadError("+errorCode+")");
                    }
                });
            }

            @Override
            public void a(com.anythink.core.b.a atAdInfo) {
                Log.i(TAG, "onRewardedVideoAdPlayStart");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidStart()");
                    }
                });
            }

            @Override
            public void b(com.anythink.core.b.a atAdInfo) {
                Log.i(TAG, "onRewardedVideoAdPlayEnd");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The end of playback is reported as jsCallbackAdDidSucceed; the reward is
                        // signalled separately by the callback that sends
                        // jsCallbackAdRewardVerify.
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidSucceed()");
                    }
                });
            }

            @Override
            public void a(g error, com.anythink.core.b.a atAdInfo) {
                Log.i(TAG, "onRewardedVideoAdPlayFailed " + "error:" + error.d());
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidError()");
                    }
                });
            }

            @Override
            public void c(com.anythink.core.b.a atAdInfo) {
                Log.i(TAG, "onRewardedVideoAdClosed ");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdDidClose()");
                    }
                });
            }

            @Override
            public void d(com.anythink.core.b.a atAdInfo) {
                Log.i(TAG, "onRewardedVideoAdPlayClicked");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdBarClick()");
                    }
                });
            }

            @Override
            public void e(com.anythink.core.b.a atAdInfo) {
                Log.i(TAG, "onReward");
                mainActive.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdRewardVerify()");
                    }
                });
            }
        });
        return rewardVideoAd;
    }

    /**
     * Entry point for the JS side; loadRewardAd does the work on the UI thread.
     */
    public static void loadAd()
    {
        Log.i(TAG, "loadAd placementKey");
        loadRewardAd();
    }

    public static void playVideoAd(String placementKey) {
        Log.i(TAG, "playVideoAd placementKey:"+placementKey);
        // The checks and the show call run on the UI thread. The method returns early, with a log
        // line, when init has not run or when b() on the ad object returns false.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAd == null) {
                    Log.e(TAG, "playVideoAd no such placementKey:"+placementKey);
                    return;
                }

                if (!mRewardVideoAd.b()) {
                    Log.e(TAG, "playVideoAd not ready:"+placementKey);
                    return;
                }
                // Passes the activity and the caller's key; the outcome arrives later through the
                // listener callbacks.
                mRewardVideoAd.a(mainActive, placementKey);
            }
        });
    }

    private static void loadRewardAd() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAd == null) {
                    Log.e(TAG, "ad sdk not init.");
                    return;
                }
                // If b() already returns true, JS receives jsCallbackAdLoadFinish at once without
                // a new request, the same signal the listener's load callback sends.
                if (mRewardVideoAd.b()) {
                    mainActive.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("jsCallbackAdLoadFinish()");
                        }
                    });
                    return;
                }
                // Otherwise a() starts a request, and the listener later reports success or a load
                // error.
                mRewardVideoAd.a();
            }
        });
    }
}
