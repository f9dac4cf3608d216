/*
 * Sends a map of log fields as one URL-encoded form POST. The target URL is read from SdkConfig on
 * the caller's thread, falling back to a built-in address when logUploadUrl is unset. The request
 * runs later, inside a SafetyTask on the shared single worker thread, so upload returns before
 * anything is sent and the request waits behind earlier jobs. Failures are only logged, and
 * nothing reports back to the caller.
 */
package com.vivo.unionsdk.data;

import android.content.Context;

import com.vivo.unionsdk.SdkConfig;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 在工作线程把日志以表单 POST 到 SdkConfig 中 logUploadUrl 配置的地址
 */
public final class LogUploader {

    public static final String KEY_UPLOAD_URL = "logUploadUrl";
    private static final String DEFAULT_UPLOAD_URL = "https://log.unionsdk.example/api/log/upload";

    private LogUploader() {}

    public static void upload(final HashMap<String, String> params, Context context) {
        // Resolved here rather than inside the task, so a later change to the preferences does not
        // redirect an upload already queued.
        final String url = SdkConfig.getInstance(context).getString(KEY_UPLOAD_URL, DEFAULT_UPLOAD_URL);
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                HttpURLConnection connection = null;
                OutputStream out = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Pairs are joined as key=value with '&', each side URL-encoded as UTF-8;
                    // {"tag":"a b"} becomes "tag=a+b". The order of pairs follows HashMap
                    // iteration.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    out = connection.getOutputStream();
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    // Reading the response code makes the connection send the body and wait for
                    // the reply, so the POST has finished before the next worker job starts.
                    LOG.d("LogUploader", "upload " + connection.getResponseCode(), null);
                } catch (Exception e) {
                    LOG.d("LogUploader", "upload failed", e);
                } finally {
                    // Runs even when connecting or writing failed; closeQuietly accepts the null
                    // stream left by an early failure.
                    FileUtils.closeQuietly(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
