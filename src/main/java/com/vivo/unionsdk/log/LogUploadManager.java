/*
 * Buffers log strings whose tag is in one of three tag lists (common, login, pay) and uploads the
 * buffered text at login or pay checkpoints. The tag lists come from comma-separated SdkConfig
 * values with built-in defaults. initLogQueue creates the bounded queue that routeLog fills, and
 * nothing is kept before it runs. The flush and reset methods clear tag lists so that routing
 * stops, optionally upload with a scene number, and empty the queue. Uploads are capped at five
 * per 24-hour window, counted in an UploadRecord that is persisted as JSON through SdkConfig.
 */
package com.vivo.unionsdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkConfig;
import com.vivo.unionsdk.data.LogUploader;
import com.vivo.unionsdk.utils.Helpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 日志上报管理类
 * 按标签缓存日志，在指定场景下上报，1 天内最多上报 5 次
 */
public final class LogUploadManager {

    private static final List<String> loginLogTags = new CopyOnWriteArrayList<>();
    private static final List<String> payLogTags = new CopyOnWriteArrayList<>();
    private static final List<String> commonLogTags = new CopyOnWriteArrayList<>();
    private static LimitedConcurrentQueue<String> logQueue = null;
    private static UploadRecord uploadRecord;
    /**
     * Starts as true, is refreshed from config by the init and load methods, and is forced to
     * false when routeLog hits an exception.
     */
    private static final AtomicBoolean uploadEnabled = new AtomicBoolean(true);

    /**
     * 获取缓存日志数量,默认 200条
     */
    private static int getLogLimit(Context context) {
        int logLimit = 200;
        try {
            String limitStr = SdkConfig.getInstance(context)
                    .getString("logLimitNumber", logLimit + "");
            // A value that does not parse, for example "abc", throws and leaves the default of
            // 200.
            logLimit = Integer.parseInt(limitStr);
        } catch (Throwable t) {
            //ignore
        }
        return logLimit;
    }

    /**
     * 日志上报开关开启且非vivo手机时才上报日志
     */
    private static boolean isLogUploadSwitchOn(Context context) {

        boolean isUploadEnabled = false;
        try {
            String upload = SdkConfig.getInstance(context)
                    .getString("logUploadSwitch", "true");
            // parseBoolean is true only for "true" in any letter case, so any other configured
            // value turns uploading off.
            if (Boolean.parseBoolean(upload)) {
                // Even with the switch on, uploading stays off when the Helpers device check
                // returns true.
                isUploadEnabled = !Helpers.isVivoMobile();
            }
        } catch (Throwable t) {
            //ignore
        }
        return isUploadEnabled;
    }

    private static void refreshUploadSwitch(Context context) {
        uploadEnabled.set(isLogUploadSwitchOn(context));
    }

    private static void loadCommonTags(Context context) {
        commonLogTags.clear();
        // 通用日志标签
        String commonTagString = SdkConfig.getInstance(context).getString("commonLogTags",
                "UnionActivity,SdkInitManager,ClientLoader,CookieShareManager,WebManager,UnionManager,SdkToApkInvoker");
        // split does not trim, so a configured "A, B" yields " B", which never matches the tag
        // "B".
        String[] commonTags = commonTagString.split(",");
        commonLogTags.addAll(Arrays.asList(commonTags));
    }

    public static void loadLoginTags(Context context) {
        try {
            refreshUploadSwitch(context);
            if (!uploadEnabled.get()) {
                return;
            }
            loginLogTags.clear();
            // 登录相关日志
            String loginTagString = SdkConfig.getInstance(context)
                    .getString("loginLogTags", "WebManager,WebActivity,VivoAccountCallbackWrap");
            String[] loginTags = loginTagString.split(",");
            loginLogTags.addAll(Arrays.asList(loginTags));
            // Common tags are loaded only when the list is empty, so a list cleared by a flush is
            // refilled here.
            if (commonLogTags.size() == 0) {
                loadCommonTags(context);
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * 通用标签未加载时补充加载
     */
    public static void initCommonTags(Context context) {
        try {
            refreshUploadSwitch(context);
            if (!uploadEnabled.get()) {
                return;
            }
            if (context == null) {
                return;
            }
            if (commonLogTags.size() == 0) {
                loadCommonTags(context);
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    public static void loadPayLogTags(Context context) {
        try {
            refreshUploadSwitch(context);
            if (!uploadEnabled.get()) {
                return;
            }
            if (context == null) {
                return;
            }
            payLogTags.clear();
            // 支付相关日志
            String payTagString = SdkConfig.getInstance(context)
                    .getString("payLogTags", "WebManager,WebActivity,PayManager,VivoPayCallbackWrapper");
            String[] payTags = payTagString.split(",");
            payLogTags.addAll(Arrays.asList(payTags));
            if (commonLogTags.size() == 0) {
                loadCommonTags(context);
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    public static void initLogQueue(Context context) {
        try {
            refreshUploadSwitch(context);
            // Each call replaces the queue and discards anything buffered; the capacity comes from
            // getLogLimit.
            logQueue = new LimitedConcurrentQueue<>(getLogLimit(context));
            if (commonLogTags.size() == 0) {
                loadCommonTags(context);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * 清理支付标签和通用标签,需要时上报,再清理日志队列
     */
    public static void resetAndUpload(boolean pay, Context context) {
        try {
            // Clearing the pay and common lists stops routing for those tags, while login tags
            // stay active.
            payLogTags.clear();
            commonLogTags.clear();
            if (pay) {
                // Scene 2 marks a pay upload; flushAndUploadLogs uses 0 and flushLoginLogs uses 1.
                triggerUpload(context, 2);
            }
            if (logQueue != null) {
                logQueue.clear();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * 清除通用标签,上报后清空日志队列
     */
    public static void flushAndUploadLogs(boolean login, Context context) {
        try {
            commonLogTags.clear();
            if (!uploadEnabled.get()) {
                return;
            }
            // The queue is emptied only when an upload was attempted, so with login set to false
            // the buffered logs stay for a later upload.
            if (login) {
                triggerUpload(context, 0);
                if (logQueue != null) {
                    logQueue.clear();
                }
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    public static void flushLoginLogs(boolean login, Context context) {
        try {
            loginLogTags.clear();
            commonLogTags.clear();
            if (!uploadEnabled.get()) {
                return;
            }
            if (login) {
                triggerUpload(context, 1);
            }
            // Here the queue is emptied whether or not an upload ran.
            if (logQueue != null) {
                logQueue.clear();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private static void offerLoginLog(String tag, String logInfo) {
        if (loginLogTags.size() == 0) {
            return;
        }
        if (loginLogTags.contains(tag)) {
            if (logQueue != null) {
                // 缓策略，有可能出现 size 大于 capacity的情况
                logQueue.offer(logInfo);
            }
        }
    }

    private static void offerPayLog(String tag, String logInfo) {
        if (payLogTags.size() == 0) {
            return;
        }
        // A tag in both lists was already queued by offerLoginLog, so it is skipped here. With the
        // defaults, WebActivity is queued once, not twice.
        if (payLogTags.contains(tag) && !loginLogTags.contains(tag)) {
            if (logQueue != null) {
                // 缓策略，有可能出现 size 大于 capacity的情况
                logQueue.offer(logInfo);
            }
        }
    }

    private static void uploadLogs(Context context, int upToScene) {
        try {
            // 上报事件日志到服务器
            if (logQueue == null) {
                return;
            }
            if (uploadRecord == null) {
                // The record is read from SdkConfig once and then cached in memory. A missing or
                // malformed value gives null, and a new record is created below.
                uploadRecord = UploadRecord.fromJson(
                        SdkConfig.getInstance(context).getLogUploadRecord());
            }
            // 重置 1 天次数
            if (uploadRecord == null
                    || System.currentTimeMillis() - uploadRecord.day > 86400000L) {
                uploadRecord = new UploadRecord();
                // 获取当前日期毫秒值
                uploadRecord.day = System.currentTimeMillis();
                uploadRecord.count = 0;
            }
            // 每天最多上报 5 次
            if (uploadRecord == null || uploadRecord.count < 5) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("key", "439");
                // The queue's inherited toString joins the entries as "[a, b, c]", so the whole
                // buffer is sent as one string.
                map.put("logs_upload", logQueue.toString());
                map.put("log_scene", String.valueOf(upToScene));
                LogUploader.upload(map, context);
                if (uploadRecord != null) {
                    // The count is incremented and saved only after LogUploader.upload returns
                    // without throwing.
                    uploadRecord.count++;
                    SdkConfig.getInstance(context).setLogUploadRecord(
                            UploadRecord.toJson(uploadRecord));
                }
            }
        } catch (Throwable t) {
            // 上报异常时清空日志队列
            logQueue.clear();
        }

    }

    private static void triggerUpload(Context context, int scene) {
        uploadLogs(context, scene);
    }

    /**
     * 记录日志
     *
     * @param tag     日志标签
     * @param logInfo 日志描述
     */
    public static void routeLog(String tag, String logInfo) {
        try {
            if (!uploadEnabled.get()) {
                return;
            }
            // A common tag is queued once, and the login and pay checks are skipped for it.
            if (commonLogTags.contains(tag)) {
                if (logQueue != null) {
                    logQueue.offer(logInfo);
                }
                return;
            }
            offerLoginLog(tag, logInfo);
            offerPayLog(tag, logInfo);
        } catch (Throwable t) {
            // 日志队列异常时关闭日志上报
            uploadEnabled.set(false);
        }
    }

    /**
     * Counter for the daily cap: day is the window start in epoch milliseconds and count is the
     * number of uploads made in that window.
     */
    private static class UploadRecord {

        public long day;
        public int count;

        public static UploadRecord fromJson(String json) {
            UploadRecord fromJson = null;
            // Returns null for empty input or for JSON lacking either field, so the caller starts
            // a fresh record.
            if (!TextUtils.isEmpty(json)) {
                try {
                    UploadRecord record = new UploadRecord();
                    JSONObject jobj = new JSONObject(json);
                    record.day = jobj.getLong("day");
                    record.count = jobj.getInt("count");
                    fromJson = record;
                } catch (Exception e) {
                    //ignore
                }
            }
            return fromJson;
        }

        public static String toJson(UploadRecord uploadRecord) {
            String json = null;
            // Returns null for a null record or when building the JSON fails.
            if (uploadRecord != null) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("day", uploadRecord.day);
                    jobj.put("count", uploadRecord.count);
                    json = jobj.toString();
                } catch (Exception e) {
                    //ignore
                }
            }
            return json;
        }
    }

}
