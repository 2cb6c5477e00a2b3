package com.dorvalor.plugin.core.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The plug-in's process-wide state: the caller's app id and context, a main-looper handler, and
 * the queue that keeps one report per app in flight.
 */
public class SdkContext {
    private static SdkContext instance;

    public String appId;
    public Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<String, Queue<Runnable>> pending = new HashMap<>();
    private final Set<String> inFlight = new HashSet<>();

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    /**
     * Starts the send at once when no report of the app is in flight, else queues it.
     */
    public synchronized void enqueue(String appId, Runnable send) {
        // Set.add returns false while the app is in flight, so only the first caller runs at once.
        // run() executes under this lock, so the runnable should only hand work off.
        if (inFlight.add(appId)) {
            send.run();
            return;
        }
        Queue<Runnable> queue = pending.get(appId);
        if (queue == null) {
            queue = new ArrayDeque<>();
            pending.put(appId, queue);
        }
        queue.add(send);
    }

    /**
     * Called when a send ends: starts the next one waiting for the app, if any.
     */
    public synchronized void processPending(String appId) {
        Queue<Runnable> queue = pending.get(appId);
        // The app stays in inFlight while its queue has entries and leaves only when this finds
        // the queue empty. Each call lets exactly one waiter start.
        Runnable next = queue == null ? null : queue.poll();
        if (next == null) {
            inFlight.remove(appId);
            return;
        }
        next.run();
    }
}
