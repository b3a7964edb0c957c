/*
 * Lazily creates one shared cached thread pool for the SDK. Callers either pass Runnables to
 * addTask or take the ExecutorService itself to submit work and wait on a Future.
 */
package com.u2.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公共线程池. Unbounded (cached): it carries endless service loops and OkHttp's dispatcher,
 * so a fixed size would starve them.
 */
public class ThreadPoolManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ThreadPoolManager instance;
    private final ExecutorService service;

    private ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            // Threads are numbered from 1: u2-pool-1, u2-pool-2 and so on.
            Thread t = new Thread(r, "u2-pool-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive on their own.
            t.setDaemon(true);
            return t;
        };
        // Idle threads are reused and new ones are created as needed, with no cap on their number.
        service = Executors.newCachedThreadPool(factory);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void addTask(Runnable runnable) {
        // A null task is ignored instead of throwing.
        if (runnable != null) {
            service.execute(runnable);
        }
    }

    public ExecutorService getService() {
        return service;
    }
}
