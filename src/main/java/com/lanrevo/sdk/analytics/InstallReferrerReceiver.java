/*
 * Logs the install referrer extra (an empty string when the intent has no extras), then passes the
 * broadcast to AnalyticsManager, which forwards it to every registered analytics channel.
 */
package com.lanrevo.sdk.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String referrer = "";
        if (extras != null){
            referrer = extras.getString ("referrer");
        }
        Log.d ("InstallReferrerReceiver", "Referrer is: "  + referrer);
        try{
            // getInstance may build the manager here, loading the library and reading the config;
            // any failure is printed, not rethrown.
            AnalyticsManager.getInstance().onReceive(context, intent);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
