/*
 * Sends events to the Facebook app-events logger through a shared instance, under the common
 * analytics base. init sets the application id from AppId, initializes the Facebook SDK once and
 * creates one logger. Every trackEvent needs that logger and drops the event without it. A
 * "Purchase" type becomes a purchase with amount and currency; any other event is sent with all
 * its parameters as strings.
 */
package com.lanrevo.sdk.analytics.facebookads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lanrevo.sdk.analytics.base.AnalyticsBase;
import com.lanrevo.sdk.analytics.base.IAnalyticsListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class ShareFacebookAds extends AnalyticsBase {

    private final String TAG = "ShareFacebookAds";
    private static ShareFacebookAds mInstance = null;
    private AppEventsLogger mAppEventsLogger = null;

    /**
     * Public, so besides the shared instance from getInstance, separate instances can be made,
     * each with its own logger.
     */
    public ShareFacebookAds() {
    }

    /**
     * @return 返回自己的实例
     */
    public static ShareFacebookAds getInstance() {
        // The check is repeated inside the lock so that two racing threads create only one shared
        // instance.
        if (mInstance == null) {
            synchronized (ShareFacebookAds.class) {
                if (mInstance == null) {
                    mInstance = new ShareFacebookAds();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context, HashMap<String, Object> parameters) {
        // A null map stops init before the context is stored, so no logger is created and
        // trackEvent later drops every event.
        if (parameters == null) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }
        this.setContext(context);
        try {
            // get parameter
            if (parameters.containsKey("Enabled") && parameters.get("Enabled").toString().equals("0")) {
                // An Enabled value of "0" leaves the logger null, so all later events are ignored.
                return;
            }
            String app_id = "";
            if (parameters.containsKey("AppId")) {
                app_id = parameters.get("AppId").toString();
            }
            // The AppId, or "" when it is absent, is set before SDK initialization so that
            // initialization uses it.
            FacebookSdk.setApplicationId(app_id);

            // sdkInitialize runs only while the SDK is not yet initialized; a repeated init only
            // updates the id.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this.getContext());
            }

            // The logger is made once and reused by later init calls and by trackEvent.
            if (null == mAppEventsLogger) {
                mAppEventsLogger = AppEventsLogger.newLogger(this.getContext());
            }
        } catch (Exception ex) {
            if (isDebug()) {
                Log.e(TAG, "init, Exception: " + ex.toString());
            }
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> parameters) {
        // check input parameters
        if (eventName == null || eventName.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, eventToken is empty");
            }
            return;
        }

        // Without a logger, because init was not run, was disabled or failed, the event is dropped
        // without any log.
        if (mAppEventsLogger == null) {
            return;
        }

        try {
            if (parameters != null && !parameters.isEmpty()) {
                String type = "";
                if (parameters.containsKey("type")) {
                    type = parameters.get("type").toString();
                }

                String amountStr = "";
                if (parameters.containsKey("value")) {
                    amountStr = parameters.get("value").toString();
                }

                String currencyCode = "";
                if (parameters.containsKey("currencyCode")) {
                    currencyCode = parameters.get("currencyCode").toString();
                }

                // A missing or non-numeric value leaves the amount at 0, and the purchase is still
                // logged with that amount.
                double amount = 0;
                try {
                    amount = Double.parseDouble(amountStr);
                } catch (Throwable ex1) {
                    if (isDebug()) {
                        Log.e(TAG, "trackEvent, error: " + ex1.toString());
                    }
                }


                // {type:"Purchase", value:"9.99", currencyCode:"USD"} logs a purchase of 9.99 USD.
                // An empty or unknown currency code makes Currency.getInstance throw, and the
                // outer catch means nothing is sent.
                if (type.equals("Purchase")) {
                    mAppEventsLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));
                } else {
                    // Every entry goes into the bundle as a string, including type, value and
                    // currencyCode; {level:3} is sent as level "3".
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue().toString();
                        bundle.putString(key, value);
                        if (isDebug()) {
                            Log.d(TAG, "logEvent, key: " + key + ", value: " + value);
                        }
                    }
                    if (bundle.isEmpty()) {
                        mAppEventsLogger.logEvent(eventName);
                    } else {
                        mAppEventsLogger.logEvent(eventName, bundle);
                    }
                }
            } else {
                // With no parameters, only the event name is logged.
                mAppEventsLogger.logEvent(eventName);
            }
        } catch (Exception ex) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, Exception: " + ex);
            }
        }

    }

    @Override
    public void setListener(IAnalyticsListener listener) {
        super.setListener(listener);
    }

    /**
     * Broadcasts are ignored by this SDK wrapper.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public String getSDKVersion() {
        // Always returns an empty string.
        return "";
    }
}
