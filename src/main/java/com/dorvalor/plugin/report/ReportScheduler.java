/*
 * Sends an ad request for a named placement after a random delay drawn from that placement's
 * configured range. schedule looks up the current app's parsed config and returns silently if the
 * config or the placement entry is missing. Otherwise it computes the delay and posts a task to
 * the SdkContext handler. That task builds and sends an AdRequest, and on both success and failure
 * calls SdkContext.processPending for the app.
 */
package com.dorvalor.plugin.report;

import com.dorvalor.plugin.config.AdConfig;
import com.dorvalor.plugin.config.ConfigStore;
import com.dorvalor.plugin.core.model.PlacementConfig;
import com.dorvalor.plugin.core.net.AdListener;
import com.dorvalor.plugin.core.net.AdRequest;
import com.dorvalor.plugin.core.sdk.SdkContext;
import com.dorvalor.plugin.util.Logger;

import java.util.Random;

import org.json.JSONObject;

public class ReportScheduler {
    private static ReportScheduler instance;
    public static final String TAG = "ReportScheduler";

    private ReportScheduler() {
    }

    public static ReportScheduler getInstance() {
        if (instance == null) {
            instance = new ReportScheduler();
        }
        return instance;
    }

    /**
     * The lock covers only the lookup and the posting; the request itself runs later, when the
     * handler runs the posted task.
     */
    public synchronized final void schedule(String placement, JSONObject params, JSONObject extras) {

        AdConfig adConfig = ConfigStore.forApp(SdkContext.getInstance().appId).getConfig();
        if (adConfig == null) {
            return;
        }
        // placements is left null when the parsed config had no placements object
        PlacementConfig placementConfig = adConfig.placements == null ? null : adConfig.placements.get(placement);
        if (placementConfig == null) {
            return;
        }

        int minDelay = placementConfig.minDelay;
        int maxDelay = placementConfig.maxDelay;

        // random delay in [minDelay, maxDelay), or minDelay when maxDelay is not above it
        final int delay = minDelay == 0 && maxDelay == 0 ? 0 : (maxDelay <= minDelay ? minDelay : minDelay + new Random().nextInt(maxDelay - minDelay));
        Logger.log(TAG, "send delay -> " + delay);

        SdkContext.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // placement, params and extras are captured by reference, so changes made to the
                // JSON objects before the delay ends are seen by the request.
                AdRequest adRequest = new AdRequest(SdkContext.getInstance().appId, placement, params, extras);
                adRequest.send(new AdListener() {
                    @Override
                    public void onSuccess(Object adObject) {
                        // appId is read again when the callback runs, not when schedule was
                        // called.
                        SdkContext.getInstance().processPending(SdkContext.getInstance().appId);
                    }

                    @Override
                    public void onFailure() {
                        SdkContext.getInstance().processPending(SdkContext.getInstance().appId);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {

                    }
                });
            }
        }, delay);
    }
}
