/*
 * Stand-in for the rewarded-video ad SDK's listener (an ad service, not rebuilt), with the
 * callbacks RewardVideoManager overrides.
 */
package com.anythink.b.b;

import com.anythink.core.b.a;
import com.anythink.core.b.g;

public interface b {
    /** loaded */
    void a();

    /** load failed */
    void a(g error);

    /** play start */
    void a(a adInfo);

    /** play end */
    void b(a adInfo);

    /** play failed */
    void a(g error, a adInfo);

    /** closed */
    void c(a adInfo);

    /** clicked */
    void d(a adInfo);

    /** reward */
    void e(a adInfo);
}
