/*
 * Runs tasks on one shared cached thread pool, which is created along with the lazily made
 * singleton. executeDelayed wraps a Runnable in a DelayedTask that sleeps on a pool thread before
 * running it, so each pending delay holds one thread.
 */
package com.dorvalor.plugin.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行类
 *
 */
public final class TaskExecutor {
    private static TaskExecutor instance = null;
    private ExecutorService executor = null;

    protected TaskExecutor() {
        //初始化全局线程池
        executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance(){
        if (instance == null)
            instance = new TaskExecutor();

        return instance;
    }

    /**
     * Hands the task to the cached pool, which reuses an idle thread or starts a new one.
     */
    public final void execute( DelayedTask cmd ) {
        executor.execute( cmd );
    }

    /**
     * 执行指定毫秒的任务
     */
    public final void executeDelayed( final Runnable task, final long delayMillis){
        if (task == null)
            return;

        DelayedTask command = new DelayedTask() {
            public void doWork() {
                try {
                    // An interrupt cuts the sleep short, and the task then runs at once.
                    Thread.sleep( delayMillis );
                }
                catch (InterruptedException e) {}
                //运行任务
                task.run();
            }
        };
        //记录创建时间（秒）
        // Seconds since the epoch fit in an int until 2^31 - 1 seconds, then the cast wraps
        // negative.
        command.timestamp = (int) (System.currentTimeMillis() / 1000);
        execute(command);
    }
}
