/*
 * Returns device and app identifiers, caching each one in a static field after the first lookup.
 * The OS release and SDK level come from Build.VERSION. The package name, version name and version
 * code come from the PackageManager entry for the context's own package. A lookup that throws is
 * not cached, so a later call tries again.
 */
package com.dorvalor.plugin.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public final class DeviceInfo {
    /**
     * 0 means not loaded yet, so a real versionCode of 0 would be read again on every call.
     */
    private static int versionCode = 0;
    private static String versionName = "";
    private static String packageName ="";
    private static String sdkVersion ="";
    private static String osVersion ="";

    /**
     * android.os.Build.VERSION.RELEASE
     * @return The current version string, for example "1.0" or "3.4b5".
     */
    public static String getOsVersion(){
        // Cached only when non-empty; an empty release string would be read again on each call.
        if(TextUtils.isEmpty(osVersion)){
            osVersion = android.os.Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    /**
     * Build.VERSION.SDK_INT
     * @return the SDK level of the device as a string
     */
    public static String getSdkVersion(){
        if(TextUtils.isEmpty(sdkVersion)){
            sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        }
        return sdkVersion;
    }

    public static String getPackageName(Context context){
        try {
            if(TextUtils.isEmpty(packageName)){
                // Reads the package name back through the PackageInfo of the context's own
                // package.
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;

            }

        }catch (Exception e){
            e.printStackTrace();
            // Returns "", the same value as the not-yet-cached state, so the next call tries
            // again.
            return "";
        }
        return packageName;
    }

    public static String getVersionName(Context context){
        try {
            if(TextUtils.isEmpty(versionName)){
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            }

        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return versionName;
    }

    public static int getVersionCode(Context context){
        if(versionCode == 0){
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            }catch (Exception e){
                e.printStackTrace();
                // -1 marks failure; versionCode stays 0, so a later call tries again.
                return -1;
            }
        }
        return versionCode;
    }
}
