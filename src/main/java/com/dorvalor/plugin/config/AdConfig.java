/*
 * Turns a JSON config string into an AdConfig holding a session id, a cache timeout, a map of
 * per-placement settings keyed by placement name, and notification parameters with an optional
 * string list. parse returns null for an empty string, or when the top-level JSON or the
 * notification section fails to parse. A malformed placements section instead leaves an empty or
 * partial map. Fields the JSON lacks stay null, except sessionId and cacheTimeout, which get
 * defaults.
 */
package com.dorvalor.plugin.config;

import com.dorvalor.plugin.core.model.PlacementConfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    public static final String TAG = "AdConfig";
    public String param1, param2, param3, param4;
    /**
     * Set only when the notification section holds a non-empty array; each entry is kept as a
     * string via optString.
     */
    public List notifications;
    /**
     * Stays null when the config has no placements entry, so readers must null-check it; otherwise
     * it holds every entry parsed before any failure.
     */
    public ConcurrentHashMap<String, PlacementConfig> placements;

    public String sessionId;

    /**
     * Read with optInt when present; a missing or JSON-null value gives 60 * 60 * 1000 =
     * 3,600,000.
     */
    public long cacheTimeout;

    public static AdConfig parse(String configString) {
        if (TextUtils.isEmpty(configString)) {
            return null;
        }
        AdConfig adConfig = new AdConfig();
        try {
            JSONObject jsonObject = new JSONObject(configString);

            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // yields an empty session id.
            if (jsonObject.isNull(Keys.sessionIdKey)) {
                adConfig.sessionId = "";
            } else {
                adConfig.sessionId = jsonObject.optString(Keys.sessionIdKey);
            }

            if (jsonObject.isNull(Keys.timeoutKey)) {
                // 默认有效时间
                adConfig.cacheTimeout = 60 * 60 * 1000L;
            } else {
                adConfig.cacheTimeout = jsonObject.optInt(Keys.timeoutKey);
            }


            if (!jsonObject.isNull(Keys.placementsKey)) {
                ConcurrentHashMap<String, PlacementConfig> placementConfigHashMap = new ConcurrentHashMap<>();
                try {
                    // The value is read back as a string and reparsed, so a nested object works
                    // through its string form; a value that is not an object throws and is
                    // swallowed below.
                    String placementString = jsonObject.optString(Keys.placementsKey);
                    JSONObject placementJsonObject = new JSONObject(placementString);
                    Iterator<String> iterator = placementJsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        PlacementConfig placementConfig = new PlacementConfig();
                        // optJSONObject returns null for an entry that is not an object, which
                        // makes the next line throw; the catch then ends the loop, keeping the
                        // placements already put.
                        JSONObject placementJson = placementJsonObject.optJSONObject(key);
                        placementConfig.mode = placementJson.optString("pml");
                        placementConfig.url = placementJson.optString("uu");
                        // A missing dmin or dmax becomes 0, and ReportScheduler uses no delay when
                        // both are 0.
                        placementConfig.minDelay = placementJson.optInt("dmin");
                        placementConfig.maxDelay = placementJson.optInt("dmax");
                        placementConfigHashMap.put(key, placementConfig);
                    }
                } catch (Exception e) { // illegal format
                    // 不处理
                }
                // Assigned even after a failure, so a malformed placements value gives an empty
                // map rather than null.
                adConfig.placements = placementConfigHashMap;
            }

            if (!jsonObject.isNull(Keys.notificationsKey)) {
                String notificationConfigStr = jsonObject.optString(Keys.notificationsKey);
                // Unlike placements, a parse failure here reaches the outer catch and makes parse
                // return null.
                JSONObject notificationConfigJsonObj = new JSONObject(notificationConfigStr);
                adConfig.param1 = notificationConfigJsonObj.optString("p1");
                adConfig.param2 = notificationConfigJsonObj.optString("p2");
                adConfig.param3 = notificationConfigJsonObj.optString("p3");
                adConfig.param4 = notificationConfigJsonObj.optString("p4");

                if (!notificationConfigJsonObj.isNull("notifications")) {
                    JSONArray notificationJsonArr = new JSONArray(notificationConfigJsonObj.optString("notifications"));
                    int notificationCount = notificationJsonArr.length();
                    // An empty array leaves notifications null rather than an empty list.
                    if (notificationCount > 0) {
                        List<String> notificationList = new ArrayList<>(notificationCount);
                        for (int i = 0; i < notificationCount; i++) {
                            String notification = notificationJsonArr.optString(i);
                            notificationList.add(notification);
                        }
                        adConfig.notifications = notificationList;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return adConfig;

    }


   /**
    * Top-level JSON keys that parse reads.
    */
   static final class Keys {
        private static String sessionIdKey = "si";
        private static String timeoutKey = "scto";
        private static String placementsKey = "tf";
        private static String notificationsKey = "nl";
    }
}
