/*
 * Builds a JSON report for one placement and POSTs it to the url that the app's saved config gives
 * that placement. send goes through SdkContext.enqueue, which keeps one report per app going at a
 * time. post tells the listener onStart, then onSuccess with the response text or onFailure, then
 * onEnd. SdkContext only frees the app's slot in processPending, so the listener's onEnd has to
 * call it, or every later report of that app stays queued.
 */
package com.dorvalor.plugin.core.net;

import android.content.Context;

import com.dorvalor.plugin.config.ConfigStore;
import com.dorvalor.plugin.core.sdk.SdkContext;
import com.dorvalor.plugin.util.DeviceInfo;
import com.dorvalor.plugin.util.Logger;
import com.dorvalor.plugin.util.thread.DelayedTask;
import com.dorvalor.plugin.util.thread.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts one placement's report as JSON to the url that the app's config gives the placement.
 */
public class AdRequest {
    public static final String TAG = "AdRequest";

    private final String appId;
    private final String placement;
    private final JSONObject params;
    private final JSONObject extras;

    public AdRequest(String appId, String placement, JSONObject params, JSONObject extras) {
        this.appId = appId;
        this.placement = placement;
        this.params = params;
        this.extras = extras;
    }

    /**
     * Sends on TaskExecutor, or waits in SdkContext's queue while another report of the app is in
     * flight.
     */
    public void send(final AdListener listener) {
        // enqueue runs this runnable at once, or later from processPending, while holding
        // SdkContext's lock; the runnable only hands post to TaskExecutor.
        SdkContext.getInstance().enqueue(appId, new Runnable() {
            @Override
            public void run() {
                TaskExecutor.getInstance().execute(new DelayedTask() {
                    @Override
                    public void doWork() {
                        post(listener);
                    }
                });
            }
        });
    }

    private void post(AdListener listener) {
        listener.onStart();
        String answer = null;
        try {
            Context context = SdkContext.getInstance().context;
            JSONObject body = new JSONObject();
            body.put("placement", placement);
            body.put("params", params);
            body.put("extras", extras);
            body.put("package", DeviceInfo.getPackageName(context));
            body.put("version", DeviceInfo.getVersionName(context));
            body.put("os", DeviceInfo.getOsVersion());

            // The url is looked up when the report is sent, so a config saved after construction
            // still applies. A missing config, placements map or placement throws here, and the
            // catch turns that into onFailure.
            String url = ConfigStore.forApp(appId).getConfig().placements.get(placement).url;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read limits; a timeout throws and ends as onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Only a 2xx status reads the body; any other, such as 500, leaves answer null, so the
            // listener sees onStart, onFailure, onEnd.
            if (code >= 200 && code < 300) {
                answer = read(connection.getInputStream());
            }
            connection.disconnect();
        } catch (Exception e) {
            Logger.log(TAG, "send failed -> " + e);
        }
        // Success depends on having text, not on its content: an empty 2xx body reads as "", which
        // is not null, and so counts as success.
        if (answer != null) {
            listener.onSuccess(answer);
        } else {
            listener.onFailure();
        }
        listener.onEnd();
    }

    /**
     * Collects every 1024-byte chunk first and decodes once at the end, so a multi-byte UTF-8
     * character split across two reads still decodes correctly.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
