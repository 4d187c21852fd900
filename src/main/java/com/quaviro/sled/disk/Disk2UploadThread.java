/*
 * Runs disk uploads in the background on a shared fixed pool of five named threads. Each submitted
 * task checks the login state first, then hands the model to the disk SDK client, and prints any
 * Throwable instead of letting it escape.
 */
package com.quaviro.sled.disk;

import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Disk2UploadThread {
    protected static ExecutorService executorService;
    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            private int threadCount = 1;
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // Thread names come from a counter starting at 1, so they read
                // Disk2UploadThread-1, Disk2UploadThread-2 and so on.
                thread.setName("Disk2UploadThread-" + threadCount++);
                return thread;
            }
        };
        executorService = Executors.newFixedThreadPool(5, threadFactory);
    }

    public static void startUploadTask(final UploadDiskModel uploadDiskModel){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // When no user is logged in, the task returns silently, so the upload is
                    // dropped rather than kept for later.
                    if (!ModuleApiManager.getAuthApi().isLogin()) {
                        return;
                    }
                    DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }
}
