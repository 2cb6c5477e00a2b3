package com.dorvalor.plugin.core.net;

/**
 * Outcome of one report: onStart, then onSuccess or onFailure, then onEnd.
 */
public interface AdListener {
    void onStart();

    /**
     * For AdRequest this is the response body as a String.
     */
    void onSuccess(Object adObject);

    void onFailure();

    void onEnd();
}
