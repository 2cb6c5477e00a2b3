/*
 * Checks DeviceUtilsManager.GetValue, which reads device and app facts by name once an AppActivity
 * has been set up. The Android id, app name, version, OS, device type, CPU ABI, an MD5 string,
 * memory and disk sizes, and a unique id are covered. An unknown name gives "". Network and
 * campaign names come from an AppsFlyer attribution callback.
 */
package com.lanrevo.sdk.moontonsdk.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import com.lanrevo.sdk.Logs;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsManagerTest {

    @Before
    public void start() {
        // A known ANDROID_ID lets both GetAndroidId and the unique id be checked against
        // "a1b2c3d4".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Every GetValue call in these tests runs after an AppActivity has gone through setup.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void getValueReadsTheDevice() {
        assertEquals("a1b2c3d4", DeviceUtilsManager.GetValue("GetAndroidId"));
        assertEquals("Space", DeviceUtilsManager.GetValue("GetAppName"));
        assertEquals("1.0", DeviceUtilsManager.GetValue("GetVersionCode"));
        assertEquals("android", DeviceUtilsManager.GetValue("GetOsName"));
        assertEquals(Build.VERSION.RELEASE, DeviceUtilsManager.GetValue("GetOsVersion"));
        assertEquals("phone", DeviceUtilsManager.GetValue("GetDeviceType"));
        assertEquals(Build.SUPPORTED_ABIS[0], DeviceUtilsManager.GetValue("GetCpuType"));
        // An MD5 digest written as lower-case hex is 32 characters.
        assertTrue(DeviceUtilsManager.GetValue("GetMacMD5").matches("[0-9a-f]{32}"));
        // The sizes depend on the host, so each is only checked to parse as a long that is not
        // negative.
        for (String figure : new String[]{"GetSystemMemory", "GetAvailableMemory", "GetSystemDisk", "GetAvailableDisk"}) {
            assertTrue(figure, Long.parseLong(DeviceUtilsManager.GetValue(figure)) >= 0);
        }
        String unique = DeviceUtilsManager.GetValue("GetDeviceUniqueIdentifier");
        // The unique id is 32 hex characters, then the Android id, then "none", which makes 32 + 8
        // + 4 = 44 characters.
        assertTrue(unique, unique.matches("[0-9a-f]{32}a1b2c3d4none"));
        // A second call gives the same id, so the id is stable between calls.
        assertEquals(unique, DeviceUtilsManager.GetValue("GetDeviceUniqueIdentifier"));
        assertEquals("", DeviceUtilsManager.GetValue("GetNoSuchValue"));
    }

    @Test
    public void attributionNamesComeFromAppsFlyer() throws Throwable {
        // Before any attribution, the network name is "".
        assertEquals("", DeviceUtilsManager.GetValue("GetNetworkName"));
        Map<String, String> attribution = new HashMap<>();
        attribution.put("media_source", "unity_ads");
        attribution.put("campaign", "winter");
        // media_source becomes the network name and campaign becomes the campaign name.
        Logs.appsFlyerListener().onAppOpenAttribution(attribution);

        assertEquals("unity_ads", DeviceUtilsManager.GetValue("GetNetworkName"));
        assertEquals("winter", DeviceUtilsManager.GetValue("GetCampaignName"));
    }
}
