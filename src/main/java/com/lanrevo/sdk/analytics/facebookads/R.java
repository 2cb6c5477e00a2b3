package com.lanrevo.sdk.analytics.facebookads;

public final class R {

    // 私有构造方法,以防误被使用
    private R(){
    }
}
