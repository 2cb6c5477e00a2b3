/*
 * Main game activity. On creation it records itself as the current activity and starts the SDK
 * service, data reporting, analytics, local push and reward video managers, in that order. It
 * passes resume and pause on to the SDK service.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.lanrevo.sdk.analytics.AnalyticsManager;
import com.lanrevo.sdk.moontonsdk.datareport.DataReportManager;
import com.lanrevo.sdk.tools.ActivityUtil;

import org.cocos2dx.javascript.TTAd.RewardVideoManager;
import org.cocos2dx.javascript.localPush.PushManager;
import org.cocos2dx.javascript.sdk.LanreVoSDKService;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the managers start, so any of them that asks ActivityUtil for the current
        // activity gets this one.
        ActivityUtil.getInstance().setCurrentActivity(this);
        LanreVoSDKService.getInstance().init(this);
        DataReportManager.getInstance().init();
        // Empty parameters: the channels come from assets/app_config.json
        AnalyticsManager.getInstance().init("", "");
        PushManager.getInstance().init(this);
        RewardVideoManager.getInstance().init(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanreVoSDKService.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LanreVoSDKService.getInstance().onPause();
    }
}
