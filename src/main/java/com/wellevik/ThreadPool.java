package com.wellevik;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the executor that asynchronous tasks run on. terminateAll stops it, and the next
 * getExecutorService creates a new one, so the SDK can be initialized again afterwards.
 */
public final class ThreadPool {

    private static ExecutorService sExecutorService;

    private ThreadPool() {
    }

    /**
     * A cached pool, so a task that waits on another task never starves it of a thread.
     */
    public static synchronized ExecutorService getExecutorService() {
        if (sExecutorService == null) {
            sExecutorService = Executors.newCachedThreadPool();
        }
        return sExecutorService;
    }

    /**
     * Queued tasks are dropped and running ones interrupted.
     */
    public static synchronized void terminateAll() {
        if (sExecutorService != null) {
            sExecutorService.shutdownNow();
            sExecutorService = null;
        }
    }
}
