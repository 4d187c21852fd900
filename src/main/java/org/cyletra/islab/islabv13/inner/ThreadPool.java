/*
 * Holds one process-wide cached thread pool that stays null until initThreadPool creates it.
 */
package org.cyletra.islab.islabv13.inner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static ExecutorService cachedThreadPool;

    public static void initThreadPool(){

        cachedThreadPool   = Executors.newCachedThreadPool();
    }


}
