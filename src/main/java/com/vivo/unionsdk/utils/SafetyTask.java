/*
 * Runnable base whose run calls doTask and logs any Throwable at debug level instead of letting it
 * escape.
 */
package com.vivo.unionsdk.utils;

/**
 * 任务中抛出的异常不会传出 run
 */
public abstract class SafetyTask implements Runnable {

    public abstract void doTask();

    @Override
    public final void run() {
        try {
            doTask();
        } catch (Throwable t) {
            LOG.d("SafetyTask", "doTask", t);
        }
    }
}
