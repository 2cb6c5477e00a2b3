package com.dorvalor.plugin.config;

import com.dorvalor.plugin.core.sdk.SdkContext;
import com.dorvalor.plugin.util.PrefsUtil;

/**
 * Reads an app's ad config from the text saved for it with PrefsUtil under STORE_FILE and
 * CONFIG_KEY followed by the app id.
 */
public final class ConfigStore {
    public static final String STORE_FILE = "dorvalor_plugin";
    public static final String CONFIG_KEY = "ad_config_";

    private final String appId;

    private ConfigStore(String appId) {
        this.appId = appId;
    }

    /**
     * Each call builds a new store, so getConfig rereads the saved text every time.
     */
    public static ConfigStore forApp(String appId) {
        return new ConfigStore(appId);
    }

    /**
     * The parsed config, or null when none is saved.
     */
    public AdConfig getConfig() {
        // PrefsUtil gives back the null default when nothing is saved under the key, and
        // AdConfig.parse(null) returns null, so an unconfigured app yields null here.
        return AdConfig.parse(PrefsUtil.getString(SdkContext.getInstance().context, STORE_FILE, CONFIG_KEY + appId, null));
    }
}
