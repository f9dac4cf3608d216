/*
 * Reads and writes SDK settings in the private SharedPreferences file named by FILE_NAME. Each
 * getInstance call wraps that file anew, so instances share state only through the file.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 配置，保存在一个 SharedPreferences 文件中
 */
public final class SdkConfig {

    /**
     * Public so that other code can seed keys such as logUploadUrl in the same file.
     */
    public static final String FILE_NAME = "vivo_union_sdk_config";
    private static final String KEY_LOG_UPLOAD_RECORD = "logUploadRecord";
    private final SharedPreferences preferences;

    private SdkConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 配置都在 SharedPreferences 中，系统已按文件名缓存，这里不再另存实例
     */
    public static SdkConfig getInstance(Context context) {
        return new SdkConfig(context);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public String getLogUploadRecord() {
        return preferences.getString(KEY_LOG_UPLOAD_RECORD, null);
    }

    public void setLogUploadRecord(String record) {
        // apply updates memory at once and writes to disk in the background, so the next
        // getLogUploadRecord already sees the record.
        preferences.edit().putString(KEY_LOG_UPLOAD_RECORD, record).apply();
    }
}
