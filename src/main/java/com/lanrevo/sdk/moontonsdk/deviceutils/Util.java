/*
 * Gathers device identifiers and hardware facts, turning most failures into null or "" instead of
 * exceptions. Several helpers only forward to AndroidIdUtil or LanrevoCrashlyticsUtil. The
 * advertising id is read from the Play services client by reflection, so this class loads and runs
 * whether or not that library is present.
 */
package com.lanrevo.sdk.moontonsdk.deviceutils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanrevo.sdk.crashlytics.internal.LanrevoCrashlyticsUtil;
import com.lanrevo.sdk.tools.HEX;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class Util {
    private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * The telephony device id, or null when the permission is not granted or it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            // Checking the permission first avoids the SecurityException that getDeviceId raises
            // without it. The catch still turns any other failure, such as a missing telephony
            // service, into null.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes; a null text throws inside the try and so yields "" like any
            // other failure.
            return HEX.byte2Hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return AndroidIdUtil.getAndroidId(context);
    }

    /**
     * Never null: "" when the address is unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = manager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String[] getSupportedAbis() {
        return LanrevoCrashlyticsUtil.getSupportedABIs();
    }

    public static String getCpuAbi() {
        return LanrevoCrashlyticsUtil.getCPUABI();
    }

    public static ActivityManager.MemoryInfo GetMemoryInfo(Context context) {
        return LanrevoCrashlyticsUtil.GetMemoryInfo(context);
    }

    /**
     * The advertising id through the Play services library, or null when it is absent.
     */
    public static String getPlayAdId(Context context) {
        Object value = callAdvertisingInfo(context, "getId");
        return value == null ? null : value.toString();
    }

    public static Boolean isPlayTrackingEnabled(Context context) {
        Object limited = callAdvertisingInfo(context, "isLimitAdTrackingEnabled");
        // Negates the limit flag: a limited device gives false and an unlimited one gives true. A
        // failed lookup stays null rather than being unboxed.
        return limited == null ? null : !(Boolean) limited;
    }

    /**
     * Each call looks up the class and runs getAdvertisingIdInfo afresh, so asking for the id and
     * the flag makes two separate lookups. A missing class, a throwing call or a null info all end
     * in the catch as null.
     */
    private static Object callAdvertisingInfo(Context context, String methodName) {
        try {
            Method getInfo = Class.forName(ADVERTISING_ID_CLIENT).getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            return info.getClass().getMethod(methodName).invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
