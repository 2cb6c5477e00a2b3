/*
 * Stand-in for the push SDK client's notification style (the push SDK is not served): the icon,
 * flags and defaults that a shown local notification takes.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
