/*
 * Stand-in for the SDK's native libraries (LanrevoSDK, LanrevoAnalytics, LanrevoCrashlytics): the
 * real ones talk to the SDK's own servers, which are not rebuilt. Nothing here uses the network.
 * Each call but the per-frame update writes one line to the Android log with its arguments; the
 * analytics side keeps the event tokens of each channel and routes trackEvent to the channels that
 * hold a token for the event. The build makes libLanrevoSDK from this file; the other two names
 * only load it, so all three share one state.
 */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

typedef struct EventToken {
    char *channel;
    char *event;
    char *token;
    struct EventToken *next;
} EventToken;

static EventToken *tokens = NULL;
static int debug = 0;
static int paused = 0;
static float elapsed = 0;


static char *dup_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return strdup("null");
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void log_text(JNIEnv *env, const char *tag, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring jtag = (*env)->NewStringUTF(env, tag);
    jstring jtext = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, jtag, jtext);
    (*env)->DeleteLocalRef(env, jtag);
    (*env)->DeleteLocalRef(env, jtext);
    (*env)->DeleteLocalRef(env, log);
}

/* Joins name and the given strings as "name(a, b, c)" and logs it. */
static void log_call(JNIEnv *env, const char *tag, const char *name, int count, jstring *args) {
    size_t size = strlen(name) + 3;
    char **parts = calloc(count > 0 ? count : 1, sizeof(char *));
    for (int i = 0; i < count; i++) {
        parts[i] = dup_string(env, args[i]);
        size += strlen(parts[i]) + 2;
    }
    char *line = malloc(size);
    strcpy(line, name);
    strcat(line, "(");
    for (int i = 0; i < count; i++) {
        if (i > 0) {
            strcat(line, ", ");
        }
        strcat(line, parts[i]);
        free(parts[i]);
    }
    strcat(line, ")");
    log_text(env, tag, line);
    free(line);
    free(parts);
}

static void lower(char *text) {
    for (; *text; text++) {
        *text = (char) tolower((unsigned char) *text);
    }
}

/* LanrevoSDKManager */

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_LanrevoSDKManager_nativeSetDebug(JNIEnv *env, jclass cls, jboolean on) {
    debug = on;
    log_text(env, "LanrevoSDK", on ? "nativeSetDebug(true)" : "nativeSetDebug(false)");
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_LanrevoSDKManager_nativeInit(JNIEnv *env, jclass cls, jstring appId, jstring appKey, jstring url) {
    jstring args[] = {appId, appKey, url};
    log_call(env, "LanrevoSDK", "nativeInit", 3, args);
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_LanrevoSDKManager_nativeUpdate(JNIEnv *env, jclass cls, jfloat deltaTime) {
    if (!paused) {
        elapsed += deltaTime;
    }
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_LanrevoSDKManager_nativeOnApplicationPause(JNIEnv *env, jclass cls, jboolean pause) {
    paused = pause;
    log_text(env, "LanrevoSDK", pause ? "nativeOnApplicationPause(true)" : "nativeOnApplicationPause(false)");
}

/* DataReportManager */

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_datareport_DataReportManager_nativeSetDebug(JNIEnv *env, jclass cls, jboolean on) {
    debug = on;
    log_text(env, "DataReport", on ? "nativeSetDebug(true)" : "nativeSetDebug(false)");
}

/* The report app id comes from the manager's own reading of DataReport_Config. */
JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_datareport_DataReportManager_nativeInit(JNIEnv *env, jclass cls) {
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/lanrevo/sdk/moontonsdk/datareport/DataReportManager;");
    jmethodID getConfig = (*env)->GetMethodID(env, cls, "getConfigFromLocal", "()Ljava/lang/String;");
    jobject manager = (*env)->CallStaticObjectMethod(env, cls, getInstance);
    jstring args[] = {(jstring) (*env)->CallObjectMethod(env, manager, getConfig)};
    log_call(env, "DataReport", "nativeInit", 1, args);
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_moontonsdk_datareport_DataReportManager_nativeReportData(JNIEnv *env, jclass cls, jstring basicInfo, jstring extraInfo) {
    jstring args[] = {basicInfo, extraInfo};
    log_call(env, "DataReport", "nativeReportData", 2, args);
}

/* AnalyticsManager */

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_analytics_AnalyticsManager_nativeSaveEvents(JNIEnv *env, jclass cls, jstring channel, jstring event, jstring token) {
    jstring args[] = {channel, event, token};
    log_call(env, "LanrevoAnalytics", "nativeSaveEvents", 3, args);
    char *channelText = dup_string(env, channel);
    char *eventText = dup_string(env, event);
    lower(eventText);
    for (EventToken *entry = tokens; entry != NULL; entry = entry->next) {
        if (strcmp(entry->channel, channelText) == 0 && strcmp(entry->event, eventText) == 0) {
            free(entry->token);
            entry->token = dup_string(env, token);
            free(channelText);
            free(eventText);
            return;
        }
    }
    EventToken *entry = malloc(sizeof(EventToken));
    entry->channel = channelText;
    entry->event = eventText;
    entry->token = dup_string(env, token);
    entry->next = tokens;
    tokens = entry;
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_analytics_AnalyticsManager_nativeInitialize(JNIEnv *env, jclass cls, jstring code, jstring buildId) {
    jstring args[] = {code, buildId};
    log_call(env, "LanrevoAnalytics", "nativeInitialize", 2, args);
}

/* Passes the event to each channel that holds a token for it, as trackEvent(channel, token, value). */
JNIEXPORT void JNICALL Java_com_lanrevo_sdk_analytics_AnalyticsManager_nativeTrackEvent(JNIEnv *env, jclass cls, jstring event, jstring value) {
    jstring args[] = {event, value};
    log_call(env, "LanrevoAnalytics", "nativeTrackEvent", 2, args);
    char *eventText = dup_string(env, event);
    lower(eventText);
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/lanrevo/sdk/analytics/AnalyticsManager;");
    jmethodID trackEvent = (*env)->GetMethodID(env, cls, "trackEvent", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobject manager = (*env)->CallStaticObjectMethod(env, cls, getInstance);
    for (EventToken *entry = tokens; entry != NULL; entry = entry->next) {
        if (strcmp(entry->event, eventText) != 0) {
            continue;
        }
        jstring channel = (*env)->NewStringUTF(env, entry->channel);
        jstring token = (*env)->NewStringUTF(env, entry->token);
        (*env)->CallVoidMethod(env, manager, trackEvent, channel, token, value);
        (*env)->DeleteLocalRef(env, channel);
        (*env)->DeleteLocalRef(env, token);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
    }
    free(eventText);
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_analytics_AnalyticsManager_nativeCallback(JNIEnv *env, jclass cls, jstring type, jstring callType, jstring message) {
    jstring args[] = {type, callType, message};
    log_call(env, "LanrevoAnalytics", "nativeCallback", 3, args);
}

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_analytics_AnalyticsManager_nativeLanrevoTrackEvent(JNIEnv *env, jclass cls, jstring channel, jstring event, jstring data) {
    jstring args[] = {channel, event, data};
    log_call(env, "LanrevoAnalytics", "nativeLanrevoTrackEvent", 3, args);
}

/* CrashlyticsManager */

JNIEXPORT void JNICALL Java_com_lanrevo_sdk_crashlytics_CrashlyticsManager_nativeInitialize(JNIEnv *env, jclass cls, jstring version, jstring path) {
    jstring args[] = {version, path};
    log_call(env, "LanrevoCrashlytics", "nativeInitialize", 2, args);
}
