/*
 * One instance, built when the class loads, owns a fixed pool of four threads. Tasks beyond four
 * wait in the pool's queue, which AppHost.settle inspects by casting the pool to
 * ThreadPoolExecutor.
 */
package com.valmevex.common.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the one thread pool that runs the app's network and background work.
 */
public class ThreadManager {

    private static final ThreadManager instance = new ThreadManager();

    private final ExecutorService httpPool = Executors.newFixedThreadPool(4);

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public ExecutorService getHttpPool() {
        return httpPool;
    }
}
