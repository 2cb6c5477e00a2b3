package com.lanrevo.sdk.moontonsdk.deviceutils;

/**
 * Callback for delivering the advertising id once it has been read.
 */
public interface OnDeviceIdsRead {
    // It is called when the google ad id is read
    void onGoogleAdIdRead(String adId);
}
