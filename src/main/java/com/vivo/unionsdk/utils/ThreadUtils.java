/*
 * Runs background jobs on one shared thread, whose executor is created when the class loads.
 */
package com.vivo.unionsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    /**
     * 单个工作线程，任务按提交顺序执行
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private ThreadUtils() {}

    public static void runOnWorkerThread(Runnable runnable) {
        // Jobs run one at a time in submission order, so a caller can queue a marker job to learn
        // that earlier jobs have finished.
        sWorker.execute(runnable);
    }
}
