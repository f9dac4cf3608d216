/*
 * Holds process-wide feature switches in one eagerly created instance. Its only switch,
 * log-to-file, stays off until set.
 */
package com.vivo.unionsdk.config;

/**
 * SDK 功能开关，日志写文件默认关闭，由接入方打开
 */
public final class SwitchManager {

    private static final SwitchManager sInstance = new SwitchManager();
    /**
     * volatile so that a change made on one thread is seen by readers on others.
     */
    private volatile boolean logToFileEnabled;

    private SwitchManager() {}

    public static SwitchManager getInstance() {
        return sInstance;
    }

    public boolean isLogToFileEnabled() {
        return logToFileEnabled;
    }

    public void setLogToFileEnabled(boolean enabled) {
        logToFileEnabled = enabled;
    }
}
