/*
 * Pairs an integer error code with a description; the constructor sets both, and the getters only
 * read them back.
 */
package com.lanrevo.sdk.analytics.base;

public class AnalyticsError {

    private int mErrorCode = 0;

    private String mErrorDesc = "";

    public AnalyticsError(int code, String desc){
        this.mErrorCode = code;
        this.mErrorDesc = desc;
    }

    public int getErrorCode(){
        return this.mErrorCode;
    }

    public String getErrorDesc(){
        return this.mErrorDesc;
    }
}
