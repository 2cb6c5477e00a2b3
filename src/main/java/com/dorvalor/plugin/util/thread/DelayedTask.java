/*
 * Runnable base whose run delegates to doWork, carrying an int timestamp that TaskExecutor sets.
 */
package com.dorvalor.plugin.util.thread;

public abstract class DelayedTask implements Runnable {
    int timestamp = 0;
    public void run() {
        doWork();
    }
    public abstract void doWork();
}
