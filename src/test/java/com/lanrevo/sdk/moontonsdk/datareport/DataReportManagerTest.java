/*
 * Checks that DataReportManager forwards a report to the native side only when event, roleid and
 * usercreatetime are all present. Each loop pass drops one of the three keys, a null map follows,
 * and then one complete report is sent. Exactly three native lines are expected: setDebug, init
 * with the config's AppId, and the one complete report.
 */
package com.lanrevo.sdk.moontonsdk.datareport;

import static org.junit.Assert.assertEquals;

import com.lanrevo.sdk.Logs;
import com.lanrevo.sdk.moontonsdk.LanrevoSDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataReportManagerTest {

    @Test
    public void reportDataSendsOnlyCompleteReports() {
        LanrevoSDKManager.getInstance(); // loads the native library, as the app's start does
        DataReportManager manager = DataReportManager.getInstance();
        manager.setDebug(true);
        // The nativeInit line expected below shows that init takes its AppId from the local
        // config.
        manager.init();

        for (String missing : new String[]{"event", "roleid", "usercreatetime"}) {
            HashMap<String, String> basic = basicInfo();
            basic.remove(missing);
            // A new map is built for each pass, so each report lacks exactly one key.
            manager.reportData(basic, null);
        }
        manager.reportData(null, null);
        manager.reportData(basicInfo(), null);

        List<String> sent = new ArrayList<>();
        // Only lines starting with "native" are kept, dropping the manager's other lines under the
        // same tag.
        for (String line : Logs.of("DataReport")) {
            if (line.startsWith("native")) {
                sent.add(line);
            }
        }
        // The complete report arrives as its map's JSON text. The null second argument shows up as
        // nothing after the comma.
        assertEquals(Arrays.asList("nativeSetDebug(true)", "nativeInit(YOUR_LANREVO_APP_ID)",
                "nativeReportData(" + new JSONObject(basicInfo()) + ", )"), sent);
    }

    private static HashMap<String, String> basicInfo() {
        HashMap<String, String> basic = new HashMap<>();
        basic.put("event", "login");
        basic.put("roleid", "7");
        basic.put("usercreatetime", "1700000000");
        return basic;
    }
}
