/*
 * Stand-in for the ad network's setup call that RewardVideoManager makes once (an ad service, not
 * rebuilt): it does nothing.
 */
package com.ironsource.c.c;

import android.app.Activity;

public class a {

    public static void a(Activity activity) {
    }
}
