/*
 * Stand-in for the rewarded-video ad SDK's error (an ad service, not rebuilt): a() is the code,
 * d() the full text.
 */
package com.anythink.core.b;

public class g {
    private final String code;
    private final String message;

    public g(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return code;
    }

    public String d() {
        return "code[" + code + "], desc[" + message + "]";
    }
}
