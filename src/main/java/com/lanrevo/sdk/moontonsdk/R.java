package com.lanrevo.sdk.moontonsdk;

public final class R {
    private R() {
        // Prevent instantiation
    }
}
