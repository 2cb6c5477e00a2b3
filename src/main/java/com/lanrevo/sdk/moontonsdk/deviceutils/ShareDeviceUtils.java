/*
 * Collects device, app, locale, hardware, storage and attribution values as strings from one
 * process-wide instance. getInstance fills the static application context and current activity
 * before handing out the instance, and the constructor starts a background thread that fills the
 * advertising id and tracking flag that GetDeviceId and GetGPSAdId read later. Most getters
 * compute a value once, keep it in a field and return it while it stays non-empty; the memory,
 * disk and event-time getters recompute on every call. Attribution values come by reflection from
 * the Adjust wrapper class or, failing that, the AppsFlyer one. Failures are caught and logged
 * only when mDebug is set, so a getter then returns its previous field value, null at first.
 */
package com.lanrevo.sdk.moontonsdk.deviceutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.lanrevo.sdk.crashlytics.internal.LanrevoCrashlyticsUtil;
import com.lanrevo.sdk.tools.ActivityUtil;
import com.lanrevo.sdk.tools.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The getters are instance methods, but the context and activity they use are static, so every
 * instance shares them; in the shown code only getInstance assigns them.
 */
@SuppressWarnings("ALL")
public class ShareDeviceUtils {

    /**
     * When true, exceptions caught in the getters are logged under TAG; by default failures are
     * silent.
     */
    public boolean mDebug = false;

    protected static Context mContext;
    /**
     * Used for the identifier's preference file and for memory queries; once non-null it is kept,
     * so later calls do not pick up a newer current activity.
     */
    protected static Activity mActivity;
    private static ShareDeviceUtils mInstance;
    /**
     * Factor applied to byte counts before rounding in the four memory and disk getters.
     */
    private static final float MB = LanrevoCrashlyticsUtil.MB;

    public ShareDeviceUtils() {
        // The lookup thread reads mContext, which is why getInstance sets the context before
        // constructing.
        reloadPlayIds();
    }

    public static ShareDeviceUtils getInstance() {
        if (mContext == null) {
            mContext = ContextUtil.getApplicationContext();
        }
        if (mInstance == null) {
            mInstance = new ShareDeviceUtils();
        }

        // Retried on each call while null, so calling before any activity is current still returns
        // the instance, and a later call fills the activity in.
        if (mActivity == null) {
            mActivity = ActivityUtil.getInstance().getCurrentActivity();
        }
        return mInstance;
    }

    public void setDebug(boolean bDebug) {
        mDebug = bDebug;
    }

    /**
     * Checks the field, then the activity's preferences, and only then builds the identifier from
     * three parts and stores it, so later calls and later process runs reuse it even if the
     * underlying ids change.
     */
    public String GetDeviceUniqueIdentifier() {
        Activity context = mActivity;
        if (deviceUniqueIdentifier != null && !deviceUniqueIdentifier.isEmpty()) {
            return deviceUniqueIdentifier;
        }
        try {
            // Activity.getPreferences uses a file tied to that activity's class, so a different
            // current activity reads a different cache.
            SharedPreferences prefs = context.getPreferences(Context.MODE_PRIVATE);
            String cachedValue = prefs.getString("Lanrevo_DeviceUniqueIdentifier", "");
            if (cachedValue != null && !cachedValue.isEmpty()) {
                deviceUniqueIdentifier = cachedValue;
                return deviceUniqueIdentifier;
            }
        } catch (Throwable ex) {
        }

        // Part 1
        String IdentifierPart1;
        {
            String deviceId = Util.getDeviceId(context);
            if (deviceId == null || deviceId.isEmpty()) {
                String strMac = null;
                BufferedReader reader = null;
                try {
                    StringBuilder sb = new StringBuilder(1000);
                    // The whole sysfs file is read in chunks of up to 1024 characters; with the
                    // colons removed, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", and a trailing
                    // newline, if present, stays in the value.
                    reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"), 1024);
                    char[] buffer = new char[1024];
                    for (int n = 0; (n = reader.read(buffer)) != -1; ) {
                        sb.append(String.valueOf(buffer, 0, n));
                    }
                    strMac = sb.toString();
                    strMac = strMac.replace(":", "");
                } catch (Throwable ex) {
                }
                // Closing sits outside the read's try so the reader is closed even when reading
                // failed part way.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable ex) {
                    }
                }
                if (strMac == null || strMac.isEmpty()) {
                    // A fixed fallback so md5 always gets non-empty input.
                    strMac = "00000000000000000000000000000000";
                }
                deviceId = strMac;
            }
            // Only this part is hashed; parts two and three are kept as read.
            IdentifierPart1 = Util.md5(deviceId);
        }

        // Part 2
        String IdentifierPart2;
        {
            String androidId = AndroidIdUtil.getAndroidId(context);
            if (androidId == null || androidId.isEmpty()) {
                androidId = "none";
            }
            IdentifierPart2 = androidId;
        }

        // Part 3
        String IdentifierPart3;
        {
            // The advertising client is reached by reflection, so this runs without Play
            // Services; a missing class or a failing call leaves the value as "none".
            String advertisingId = Util.getPlayAdId(context);
            if (advertisingId == null || advertisingId.isEmpty()) {
                advertisingId = "none";
            }
            IdentifierPart3 = advertisingId;
        }

        // Joined with no separator, so with neither id available the result is the hash followed
        // by "nonenone".
        deviceUniqueIdentifier = IdentifierPart1 + IdentifierPart2 + IdentifierPart3;
        try {
            SharedPreferences prefs = context.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("Lanrevo_DeviceUniqueIdentifier", deviceUniqueIdentifier);
            // apply writes in the background; the in-memory field is already set, so this call's
            // result does not wait on the write.
            edit.apply();
        } catch (Throwable ex) {
        }
        return deviceUniqueIdentifier;
    }

    public String GetAppName() {
        if (TextUtils.isEmpty(appName)) {
            try {
                // Resolves the label through its resource id; if the lookup throws, appName keeps
                // its old value and the next call tries again.
                int stringID = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.labelRes;
                appName = mContext.getResources().getString(stringID);
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetAppName, Exception: " + e);
            }
        }
        return appName;
    }

    public String GetVersionCode() {
        if (TextUtils.isEmpty(versionCode)) {
            try {
                // Stores the package's versionName text, such as "1.2.3", not the integer version
                // code.
                versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetVersionCode, Exception: " + e);
            }
        }
        return versionCode;
    }

    public String GetOsName() {
        return "android";
    }

    public String GetOsType() {
        return "2";
    }

    public String GetDeviceId() {
        if (TextUtils.isEmpty(deviceId) || playAdId == null) {
            // This is computed from the Android id and ad id, and again on each call while the
            // background lookup has no ad id yet, so an early "null" part is not kept.
            deviceId = GetAndroidId() + GetGPSAdId();
        }
        return deviceId;
    }

    /**
     * Null until the background lookup in reloadPlayIds finds an id.
     */
    public String GetGPSAdId() {
        return playAdId;
    }

    public String GetAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = Util.getAndroidId(mContext);
        }
        return androidId;
    }

    public String GetMacMD5() {
        if (TextUtils.isEmpty(macMd5)) {
            String mac = Util.getMacAddress(mContext);
            // Colons are stripped before hashing, so the hash is of the bare hex digits.
            mac = mac.replaceAll(":", "");
            macMd5 = Util.md5(mac);
        }
        return macMd5;
    }

    /**
     * Nothing in this class assigns idfa or idfv, so these return the empty initial value.
     */
    public String GetIdfa() {
        return idfa;
    }

    public String GetIdfv() {
        return idfv;
    }

    public String GetCountry() {
        if (TextUtils.isEmpty(country)) {
            try {
                // Taken from the default locale at the first call; since it is kept afterwards,
                // later locale changes are not seen.
                country = Locale.getDefault().getCountry();
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetCountry, Exception: " + e);
            }
        }
        return country;
    }

    public String GetLanguage() {
        if (TextUtils.isEmpty(language)) {
            try {
                language = Locale.getDefault().getLanguage();
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetLanguage, Exception: " + e);
            }
        }
        return language;
    }

    public String GetDeviceName() {
        if (TextUtils.isEmpty(deviceName)) {
            try {
                deviceName = Build.MODEL;
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetDeviceName, Exception: " + e);
            }
        }
        return deviceName;
    }

    public String GetDeviceType() {
        if (TextUtils.isEmpty(deviceType)) {
            try {
                // Only the screen-size bits of screenLayout are kept; a size outside the four
                // cases leaves deviceType unset, so it is worked out again on the next call.
                int iType = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                switch (iType) {
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        deviceType = "phone";
                        break;

                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        deviceType = "tablet";
                        break;
                }
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetDeviceType, Exception: " + e);
            }
        }
        return deviceType;
    }

    public String GetOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    public String GetCpuType() {
        if (TextUtils.isEmpty(cpuType)) {
            String[] cpuAbis = Util.getSupportedAbis();
            if (cpuAbis == null || cpuAbis.length == 0) {
                cpuType = Util.getCpuAbi();
            } else {
                // The first entry of the supported list is used; the single-value getter is the
                // fallback when the list is null or empty.
                cpuType = cpuAbis[0];
            }
        }
        return cpuType;
    }

    public String GetEventTime() {
        // Whole seconds since the epoch, recomputed every call; 12345678 ms gives "12345".
        eventTime = String.valueOf(System.currentTimeMillis() / 1000);
        return eventTime;
    }

    public String GetSystemMemory() {
        try {
            ActivityManager.MemoryInfo minfo = Util.GetMemoryInfo(mActivity);
            // Total memory in bytes is scaled by MB and rounded; a failure returns the previous
            // reading.
            systemMemory = "" + Math.round(minfo.totalMem * MB);
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "GetSystemMemory, Exception: " + e);
        }
        return systemMemory;
    }

    public String GetSystemDisk() {
        try {
            File root = Environment.getDataDirectory();
            StatFs sf = new StatFs(root.getPath());
            long disk = 0;
            // From API 18 the byte total is read directly; before that block size times block
            // count is used, with the cast making the multiply a long so large volumes do not
            // overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                disk = sf.getTotalBytes();
            } else {
                disk = sf.getBlockSize() * (long) sf.getBlockCount();
            }
            systemDisk = "" + Math.round(disk * MB);
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "GetSystemDisk, Exception: " + e);
        }
        return systemDisk;
    }

    public String GetAvailableMemory() {
        try {
            ActivityManager.MemoryInfo minfo = Util.GetMemoryInfo(mActivity);
            // Same as total memory but for currently available memory, refreshed each call.
            availableMemory = "" + Math.round(minfo.availMem * MB);
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "GetAvailableMemory, Exception: " + e);
        }
        return availableMemory;
    }

    public String GetAvailableDisk() {
        try {
            File root = Environment.getDataDirectory();
            StatFs sf = new StatFs(root.getPath());
            long disk = 0;
            // Same API split as GetSystemDisk, using available rather than total blocks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                disk = sf.getAvailableBytes();
            } else {
                disk = sf.getBlockSize() * (long) sf.getAvailableBlocks();
            }
            availableDisk = "" + Math.round(disk * MB);
        } catch (Exception e) {
            if (mDebug) Log.e(TAG, "GetAvailableDisk, Exception: " + e);
        }
        return availableDisk;
    }

    public String GetNetworkName() {
        if (TextUtils.isEmpty(networkName)) {
            // An empty result from the wrapper leaves the field empty, so the lookup repeats on
            // later calls until a wrapper answers.
            networkName = GetAnalyticsValue("network");
        }
        return networkName;
    }

    public String GetCampaignName() {
        if (TextUtils.isEmpty(campaignName)) {
            campaignName = GetAnalyticsValue("campaign");
        }
        return campaignName;
    }

    public String GetAdGroupName() {
        if (TextUtils.isEmpty(adGroupName)) {
            adGroupName = GetAnalyticsValue("adgroup");
        }
        return adGroupName;
    }

    public String GetCreativeName() {
        if (TextUtils.isEmpty(creativeName)) {
            creativeName = GetAnalyticsValue("creative");
        }
        return creativeName;
    }

    private Object GetAnalyticsObj() {
        if (analyticsObj == null) {
            Class<?> ShareAdjust = null;
            try {
                // The Adjust wrapper is tried first, then AppsFlyer. If getInstance is missing or
                // returns null, a new instance is made. Each path sets analyticsClazz, which
                // GetAnalyticsValue needs to find GetReportData.
                ShareAdjust = Class.forName(ADJUSTCLASS);
                Method method = null;
                try {
                    method = ShareAdjust.getDeclaredMethod("getInstance");
                } catch (NoSuchMethodException e) {
                }
                if (method != null) {
                    analyticsObj = method.invoke(ShareAdjust);
                }
                if (analyticsObj == null) {
                    // newInstance needs an accessible no-argument constructor; if it throws,
                    // control falls to the catch and the AppsFlyer class is tried next.
                    analyticsObj = ShareAdjust.newInstance();
                }
                analyticsClazz = ShareAdjust.getName();
                // Returning here skips the AppsFlyer attempt once the Adjust wrapper is set up.
                return analyticsObj;
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetAnalyticsObj, Exception 1: " + e);
            }

            Class<?> ShareAppsflyer = null;
            try {
                ShareAppsflyer = Class.forName(APPSFLYERCLASS);
                Method method = null;
                try {
                    method = ShareAppsflyer.getDeclaredMethod("getInstance");
                } catch (NoSuchMethodException e) {
                }
                if (method != null) {
                    analyticsObj = method.invoke(ShareAppsflyer);
                }
                if (analyticsObj == null) {
                    analyticsObj = ShareAppsflyer.newInstance();
                }
                // If both classes fail, analyticsObj stays null and both are tried again on the
                // next call.
                analyticsClazz = ShareAppsflyer.getName();
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetAnalyticsObj, Exception 2: " + e);
            }
        }
        return analyticsObj;
    }

    private String GetAnalyticsValue(String key) {
        String value = "";
        Object obj = GetAnalyticsObj();
        if (obj != null) {
            try {
                if (!TextUtils.isEmpty(analyticsClazz)) {
                    Class<?> cls = Class.forName(analyticsClazz);
                    // GetReportData must be a public method taking one String; any reflection
                    // failure leaves value as "".
                    Method method = cls.getMethod("GetReportData", String.class);
                    if (method != null) {
                        // String.valueOf turns a null result into the text "null", which callers
                        // then keep because it is not empty.
                        value = String.valueOf(method.invoke(obj, key));
                    }
                }
            } catch (Exception e) {
                if (mDebug) Log.e(TAG, "GetAnalyticsValue, Exception: " + e);
            }
        }
        return value;
    }

    /**
     * Each of up to three rounds asks the Play Services client first and then the fallback,
     * stopping at the first non-null id; playAdIdSource records which path succeeded, or stays
     * null if none did.
     */
    void reloadPlayIds() {
        new Thread(new Runnable() {
            public void run() {
                playAdIdSource = null;
                for (int i = 0; i < 3; i++) {
                    try {
                        GooglePlayServicesClient.GooglePlayServicesInfo serviceInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(mContext);
                        playAdId = serviceInfo.getGpsAdid();
                        if (playAdId != null) {
                            playAdIdSource = "service";
                            break;
                        }
                    } catch (Exception e) {
                        if (mDebug) Log.e(TAG, "reloadPlayIds, Exception: " + e);
                    }
                    // Runs even when the client call succeeded but gave a null id, not only after
                    // an exception.
                    playAdId = Util.getPlayAdId(mContext);
                    if (playAdId != null) {
                        playAdIdSource = "library";
                        break;
                    }
                }
                // Same three-round pattern for the tracking flag, independent of whether an ad id
                // was found.
                for (int i = 0; i < 3; i++) {
                    try {
                        GooglePlayServicesClient.GooglePlayServicesInfo serviceInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(mContext);
                        isTrackingEnabled = serviceInfo.isTrackingEnabled();
                        if (isTrackingEnabled != null) {
                            break;
                        }
                    } catch (Exception e) {
                        if (mDebug) Log.e(TAG, "reloadPlayIds, Exception: " + e);
                    }
                    isTrackingEnabled = Util.isPlayTrackingEnabled(mContext);
                    if (isTrackingEnabled != null) {
                        break;
                    }
                }
            }
        }).start();
    }

    static final String TAG = "ShareDeviceUtils";
    /**
     * These class names are loaded by reflection, so renaming or moving either wrapper makes
     * GetAnalyticsObj fail silently.
     */
    private static final String ADJUSTCLASS = "com.lanrevo.sdk.analytics.adjust.ShareAdjust";
    private static final String APPSFLYERCLASS = "com.lanrevo.sdk.analytics.appsflyer.ShareAppsflyer";

    /**
     * Package-private caches; an empty or null value makes the matching getter compute again.
     */
    String androidId, macMd5;
    String cpuType, osVersion, osName = "android";
    String deviceId, deviceType, playAdId, deviceUniqueIdentifier;
    String language, country, osType = "2", idfa = "", idfv = "", deviceName;
    String versionCode, appName, eventTime;
    String systemMemory, systemDisk, availableMemory, availableDisk;

    String networkName, campaignName, adGroupName, creativeName;
    /**
     * Empty until GetAnalyticsObj loads a wrapper; GetAnalyticsValue skips the call while it is
     * empty.
     */
    private String analyticsClazz = "";
    private Object analyticsObj = null;
    /**
     * "service" or "library" after a successful lookup, otherwise null.
     */
    String playAdIdSource;
    /**
     * Boxed so that null can mean the flag could not be read.
     */
    Boolean isTrackingEnabled;
}
