/*
 * Logging helpers: d forwards to android.util.Log, and formatLog builds one timestamped text line
 * for a log entry.
 */
package com.vivo.unionsdk.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LOG {

    /**
     * 时间格式，也用于日志文件名，不含文件名不允许的字符
     */
    public static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private LOG() {}

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    /**
     * 一条日志一行：时间 类型/标签: 内容，有异常时附上堆栈
     */
    public static String formatLog(String type, String tag, String msg, Throwable e) {
        StringBuilder builder = new StringBuilder();
        // Type "E", tag "Example" and message "error line" give "<yyyy-MM-dd_HH-mm-ss> E/Example:
        // error line" followed by a newline.
        builder.append(sDateFormat.format(new Date())).append(' ')
                .append(type).append('/').append(tag).append(": ").append(msg);
        if (e != null) {
            // The trace is trimmed so that its own trailing newline does not leave a blank line
            // before the closing one.
            builder.append('\n').append(Log.getStackTraceString(e).trim());
        }
        return builder.append('\n').toString();
    }
}
