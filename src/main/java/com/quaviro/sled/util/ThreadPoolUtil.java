package com.quaviro.sled.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A shared pool for short background work. */
public class ThreadPoolUtil {
    protected static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
