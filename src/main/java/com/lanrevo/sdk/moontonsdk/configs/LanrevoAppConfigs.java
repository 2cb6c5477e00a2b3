/*
 * Plain holder for an app id and parameter string, disabled by default.
 */
package com.lanrevo.sdk.moontonsdk.configs;

public class LanrevoAppConfigs {
    public boolean enable = false;
    public String appId;
    public String parameters;
}
