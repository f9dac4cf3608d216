/*
 * Writes SDK log lines to a timestamped text file in a subfolder of the public Downloads
 * directory, and can also dump a device-info file for the host package. initLogger starts one
 * background HandlerThread and picks the file name. The logDebug, logInfo, logWarning and logError
 * calls post each entry to that thread, where writeLog lazily opens one appending writer, keeps it
 * in static fields and reuses it. A newly created log file starts with the header from
 * writeDeviceHeader, and dumpDeviceInfo writes the same header through its own writer on a worker
 * thread. Until initLogger has run, posted entries are dropped.
 */
package com.vivo.unionsdk.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.unionsdk.config.SwitchManager;
import com.vivo.unionsdk.data.UserIdProvider;
import com.vivo.unionsdk.dynamic.client.internal.ContextHolder;
import com.vivo.unionsdk.dynamic.client.internal.HostInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class FileLogger {
    /**
     * Empty until initLogger sets it, and writeLog skips every entry while it is empty.
     */
    private static final AtomicReference<String> logFileName = new AtomicReference<>();
    /**
     * Single thread that runs every posted writeLog call, so writes to the shared stream happen
     * one after another.
     */
    private static final HandlerThread logThread = new HandlerThread("V_UnionLogThread");
    private static Handler logHandler = null;
    /**
     * Opened once by writeLog and left open for later entries; it is used only from the log
     * thread.
     */
    private static FileOutputStream logStream = null;
    private static BufferedWriter logWriter = null;

    /**
     * The last header line is written without a trailing newline, so writeLog adds one after the
     * header. Any failure, such as in the user id lookup, is rethrown unchanged through
     * sneakyThrow and left to the caller.
     */
    private static void writeDeviceHeader(Context context, BufferedWriter writer) {

        try {
            String userId = UserIdProvider.getInstance(context).getUserId();
            String productName = Device.getProductName();
            writer.write("manufacturer: " + Build.MANUFACTURER + "\n");
            writer.write("productName: " + productName + "\n");
            writer.write("packageName: " + context.getPackageName() + "\n");
            writer.write("gameVersionCode: " + Helpers.getAppVersionCode(context, context.getPackageName()) + "\n");
            writer.write("gameVersionName: " + Helpers.getAppVersionName(context, context.getPackageName()) + "\n");
            writer.write("userId: " + userId + "\n");
            writer.write("hostVersion: " + HostInfo.getInstance().getHostVersion() + "\n");
            writer.write("currentVersion: 4.8.4.0\n");
            writer.write("currentTime: " + LOG.sDateFormat.format(new Date()));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 不经包装地抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static void writeLog(String logType, String tag, String msg, Throwable e) {
        if (!TextUtils.isEmpty(logFileName.get())) {
            //文件保存在 Download/vivounion 目录下
            String logFilePath =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File logDir = new File(logFilePath, "vivounion");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            try {
                File logFile = new File(logDir, logFileName.get());
                // This must be checked before the FileOutputStream is created, because opening the
                // stream creates the file and the header would then never be written.
                boolean isNewFile = !logFile.exists();
                if (logStream == null || logWriter == null) {
                    // Append mode keeps entries already in a file with the same name.
                    logStream = new FileOutputStream(logFile, true);
                    logWriter = new BufferedWriter(new OutputStreamWriter(logStream));
                }
                // Header failures are swallowed so that the log line below is still written.
                if (isNewFile) {
                    Context context = ContextHolder.getContext();
                    if (context != null) {
                        try {
                            writeDeviceHeader(context, logWriter);
                            logWriter.write("\n");
                        } catch (Throwable throwable) {
                            //ignore
                        }
                    }
                }
                String log = LOG.formatLog(logType, tag, msg, e);
                logWriter.write(log);
                // Flushing after each entry gets each line into the file even though the writer is
                // never closed.
                logWriter.flush();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void initLogger() {
        try {
            // Calling start on a thread that is already running throws, so repeated initLogger
            // calls start it only once.
            if (!logThread.isAlive()) {
                logThread.start();
            }
            if (logHandler == null) {
                // getLooper waits until the started thread has prepared its looper, so the handler
                // is bound to the log thread.
                logHandler = new Handler(logThread.getLooper());
            }
            long currentTime = System.currentTimeMillis();
            String formatTime = LOG.sDateFormat.format(currentTime);
            // Each call takes a new file name from the current time, formatted by LOG.sDateFormat.
            logFileName.set("log_vivounion_" + formatTime + ".txt");


        } catch (Throwable throwable) {
            //ignore
        }
    }

    private static void postLog(final String logType, final String tag, final String msg,
                                final Throwable e) {
        try {
            // With no handler, initLogger has not run yet and the entry is dropped without notice.
            if (logHandler != null) {
                logHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            writeLog(logType, tag, msg, e);
                        } catch (Throwable throwable) {
                            //ignore
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            //ignore
        }
    }

    public static void logDebug(String tag, String msg, Throwable e) {
        // The one-letter level code is passed on to LOG.formatLog; the four public log methods
        // differ only in this code.
        postLog("D", tag, msg, e);
    }

    public static void logInfo(String tag, String msg, Throwable e) {
        postLog("I", tag, msg, e);
    }

    public static void logWarning(String tag, String msg, Throwable e) {
        postLog("W", tag, msg, e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        postLog("E", tag, msg, e);
    }

    public static void dumpDeviceInfo(final Context context) {
        if (context == null) {
            return;
        }
        // The dump happens only when SwitchManager reports log-to-file as enabled, and the work
        // runs off the caller's thread.
        if (!SwitchManager.getInstance().isLogToFileEnabled()) {
            return;
        }
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                File logDir = null;
                try {
                    String logFilePath =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    logDir = new File(logFilePath, "vivounion");
                    if (!logDir.exists()) {
                        logDir.mkdirs();
                    }
                } catch (Throwable t) {
                    // Without a directory nothing can be written, so the task ends without output.
                    return;
                }

                FileOutputStream fileOutputStream = null;
                BufferedWriter writer = null;
                try {
                    // There is one file per package name, opened with append set to false so that
                    // each dump replaces the earlier contents.
                    File logFile = new File(logDir, "deviceInfo_" + context.getPackageName() + ".txt");
                    fileOutputStream = new FileOutputStream(logFile, false);
                    writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

                    writeDeviceHeader(context, writer);

                } catch (Throwable t) {
                    //ignore
                } finally {
                    // The writer is closed first so that its buffered header is pushed into the
                    // stream before the stream itself is closed.
                    FileUtils.closeQuietly(writer);
                    FileUtils.closeQuietly(fileOutputStream);
                }
            }
        });
    }
}
