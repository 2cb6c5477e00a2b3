/*
 * Reads the config string that ships with the app and checks the AppId at
 * DataReport_Config.LanrevoSDK.Android.
 */
package com.lanrevo.sdk.moontonsdk.configs;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Test
    public void getLocalAppConfigReturnsTheShippedConfig() throws Exception {
        // The JSONObject constructor throws on text that is not valid JSON, so this also checks
        // that the config parses.
        JSONObject config = new JSONObject(AppConfigManager.GetLocalAppConfig());
        assertEquals("YOUR_LANREVO_APP_ID", config.getJSONObject("DataReport_Config")
                .getJSONObject("LanrevoSDK").getJSONObject("Android").getString("AppId"));
    }
}
