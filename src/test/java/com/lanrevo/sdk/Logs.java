package com.lanrevo.sdk;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** What reached the Android log, and the AppsFlyer listener that the code registered. */
public final class Logs {

    public static List<String> of(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** True when one line of the tag holds every text. */
    public static boolean has(String tag, String... texts) {
        for (String message : of(tag)) {
            boolean all = true;
            for (String text : texts) {
                // With no texts, every line matches, so has is true whenever the tag logged
                // anything at all.
                all &= message.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to ten seconds, running the main looper, for a line of the tag holding text. */
    public static boolean waitFor(String tag, String text) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. The main looper runs each round so that posted
        // work can log.
        for (int i = 0; i < 200 && !has(tag, text); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return has(tag, text);
    }

    public static AppsFlyerConversionListener appsFlyerListener() throws Throwable {
        // The SDK's only field of this type; other members name classes that are not shipped.
        return (AppsFlyerConversionListener) MethodHandles.privateLookupIn(AppsFlyerLib.class, MethodHandles.lookup())
                .findStaticGetter(AppsFlyerLib.class, "\u02cf\u0971", AppsFlyerConversionListener.class).invoke();
    }
}
