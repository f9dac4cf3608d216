/*
 * Robolectric tests for the SDK's log module along two paths: FileLogger writing levelled lines
 * under a device header into files in the public Downloads/vivounion folder, and LogUploadManager
 * keeping lines by tag in a bounded queue and posting them to an upload URL. setUp points that URL
 * at a LocalServer through the SDK's SharedPreferences and clears LogUploadManager's cached daily
 * upload record by reflection, so every test starts from the config. The tests expect the work to
 * finish on ThreadUtils' worker thread, so they wait on it, or poll the log file, before
 * asserting. tearDown stops the server and turns file logging off again.
 */
package com.vivo.unionsdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.vivo.unionsdk.SdkConfig;
import com.vivo.unionsdk.config.SwitchManager;
import com.vivo.unionsdk.data.LogUploader;
import com.vivo.unionsdk.dynamic.client.internal.ContextHolder;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Robolectric supplies the Application, real SharedPreferences and ShadowBuild, which lets a test
 * change the manufacturer.
 */
@RunWith(RobolectricTestRunner.class)
public class LogModuleTest {

    private Context context;
    /**
     * The SDK's own preferences file: tests write the upload URL, queue limit, upload switch and
     * upload record here as strings.
     */
    private SharedPreferences config;
    /**
     * Records each upload's form fields per path; received(path) gives a list that a test can
     * clear.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        config = context.getSharedPreferences(SdkConfig.FILE_NAME, Context.MODE_PRIVATE);
        // commit() writes at once, so the URL is in place before any upload reads it.
        config.edit().putString(LogUploader.KEY_UPLOAD_URL, server.base() + LocalServer.LOG_PATH).commit();
        forgetCachedUploadRecord();
    }

    /** The day's upload count is cached once read; this makes the next upload read the config. */
    private static void forgetCachedUploadRecord() throws Exception {
        // The field is static, so set(null, null) below clears it for the whole class, not for one
        // instance.
        Field record = LogUploadManager.class.getDeclaredField("uploadRecord");
        record.setAccessible(true);
        record.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        // SwitchManager is a singleton, so without this a test that turns file logging on would
        // leave it on for later tests.
        SwitchManager.getInstance().setLogToFileEnabled(false);
    }

    @Test
    public void fileLogWritesEachLevelBelowOneDeviceHeader() throws Exception {
        // The context is set before initLogger, and the log calls come only after both.
        ContextHolder.setContext(context);
        FileLogger.initLogger();
        FileLogger.logDebug("T", "first", null);
        FileLogger.logInfo("T", "second", null);
        FileLogger.logWarning("T", "third", null);
        FileLogger.logError("T", "fourth", new IllegalStateException("broken"));
        File dir = logDir();
        String text = "";
        // Polls at most 200 times, 20 ms apart (about 4 s), until the error's message shows up,
        // since the file is written off this thread.
        for (int i = 0; i < 200 && !text.contains("broken"); i++) {
            Thread.sleep(20);
            File[] files = dir.listFiles((d, name) -> name.startsWith("log_vivounion_"));
            text = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
        }
        String[] lines = text.split("\n");
        assertTrue(lines[0].startsWith("manufacturer: "));
        assertTrue(lines[3].startsWith("gameVersionCode: "));
        assertTrue(lines[4].startsWith("gameVersionName: "));
        assertTrue(lines[8].startsWith("currentTime: "));
        assertTrue(lines[9].endsWith(" D/T: first"));
        assertTrue(lines[10].endsWith(" I/T: second"));
        assertTrue(lines[11].endsWith(" W/T: third"));
        assertTrue(lines[12].endsWith(" E/T: fourth"));
        // The exception's stack trace begins on the line after the error line.
        assertTrue(lines[13].contains("IllegalStateException: broken"));
        // With limit -1, split keeps trailing empty pieces, so pieces minus one counts the header
        // occurrences exactly; one means the header was written once for four log calls.
        assertEquals(1, text.split("manufacturer: ", -1).length - 1);
    }

    @Test
    public void deviceInfoIsDumpedOnlyWhileTheSwitchIsOn() throws Exception {
        File dump = new File(logDir(), "deviceInfo_" + context.getPackageName() + ".txt");
        // File logging is off at this point, so no dump file may appear.
        FileLogger.dumpDeviceInfo(context);
        waitForWorker();
        assertFalse(dump.exists());

        SwitchManager.getInstance().setLogToFileEnabled(true);
        FileLogger.dumpDeviceInfo(context);
        waitForWorker();
        String text = new String(Files.readAllBytes(dump.toPath()));
        assertTrue(text.startsWith("manufacturer: "));
        // The newlines on both sides make this match a whole packageName line.
        assertTrue(text.contains("\npackageName: " + context.getPackageName() + "\n"));
    }

    @Test
    public void loginLogsAreUploadedWithKeyAndScene() throws Exception {
        LogUploadManager.initLogQueue(context);
        LogUploadManager.loadLoginTags(context);
        LogUploadManager.routeLog("WebManager", "page opened");
        LogUploadManager.routeLog("VivoAccountCallbackWrap", "logged in");
        LogUploadManager.flushLoginLogs(true, context);
        waitForWorker();
        // Both tags are among the loaded login tags; the lines arrive in routing order, written as
        // a list's toString, with key 439 and login scene 1.
        assertEquals(List.of(Map.of("key", "439", "logs_upload", "[page opened, logged in]", "log_scene", "1")),
                server.received(LocalServer.LOG_PATH));
    }

    @Test
    public void queueKeepsOnlyLoadedTagsAndDropsItsOldest() throws Exception {
        // With a limit of 2, three tagged lines leave the last two; "SomethingElse" is not a
        // loaded tag and never enters the queue, so the result is [two, three].
        config.edit().putString("logLimitNumber", "2").commit();
        LogUploadManager.initLogQueue(context);
        LogUploadManager.loadLoginTags(context);
        LogUploadManager.routeLog("WebManager", "one");
        LogUploadManager.routeLog("SomethingElse", "ignored");
        LogUploadManager.routeLog("WebActivity", "two");
        LogUploadManager.routeLog("UnionManager", "three");
        LogUploadManager.flushLoginLogs(true, context);
        waitForWorker();
        assertEquals("[two, three]", server.received(LocalServer.LOG_PATH).get(0).get("logs_upload"));
    }

    @Test
    public void payAndCommonScenesUploadTheirOwnLines() throws Exception {
        LogUploadManager.initLogQueue(context);
        LogUploadManager.loadPayLogTags(context);
        LogUploadManager.routeLog("PayManager", "paying");
        LogUploadManager.resetAndUpload(true, context);
        LogUploadManager.initCommonTags(context);
        LogUploadManager.routeLog("SdkInitManager", "started");
        LogUploadManager.flushAndUploadLogs(true, context);
        waitForWorker();
        List<Map<String, String>> uploads = server.received(LocalServer.LOG_PATH);
        // Pay lines go out under scene 2 and common lines under scene 0, in the order the two
        // uploads were made.
        assertEquals(2, uploads.size());
        assertEquals("[paying]", uploads.get(0).get("logs_upload"));
        assertEquals("2", uploads.get(0).get("log_scene"));
        assertEquals("[started]", uploads.get(1).get("logs_upload"));
        assertEquals("0", uploads.get(1).get("log_scene"));
    }

    @Test
    public void atMostFiveUploadsADayAndAnOldRecordStartsAgain() throws Exception {
        LogUploadManager.initLogQueue(context);
        for (int i = 0; i < 6; i++) {
            // Six flushes with an empty queue should give five uploads, because the daily cap is
            // five.
            LogUploadManager.flushLoginLogs(true, context);
        }
        waitForWorker();
        assertEquals(5, server.received(LocalServer.LOG_PATH).size());

        // 86400000 ms is one day, so this record is dated 48 hours back.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        // The first part left the record cached in memory; without clearing it, the config written
        // below would not be read.
        forgetCachedUploadRecord();
        server.received(LocalServer.LOG_PATH).clear();
        config.edit().putString("logUploadRecord", "{\"day\":" + twoDaysAgo + ",\"count\":5}").commit();
        LogUploadManager.flushLoginLogs(true, context);
        waitForWorker();
        assertEquals(1, server.received(LocalServer.LOG_PATH).size());
        // An old record starts counting again, so a record at the cap lets this upload through and
        // the stored count becomes 1.
        assertTrue(config.getString("logUploadRecord", "").contains("\"count\":1"));
    }

    @Test
    public void nothingIsUploadedOnVivoPhonesOrWithTheSwitchOff() throws Exception {
        // First case: a vivo manufacturer alone should stop the upload, while the switch is still
        // on by default.
        ShadowBuild.setManufacturer("vivo");
        LogUploadManager.initLogQueue(context);
        LogUploadManager.loadLoginTags(context);
        LogUploadManager.routeLog("WebManager", "on a vivo phone");
        LogUploadManager.flushLoginLogs(true, context);

        ShadowBuild.setManufacturer("other");
        // Second case: the manufacturer is not vivo, but the switch is off; one wait at the end
        // covers both cases.
        config.edit().putString("logUploadSwitch", "false").commit();
        LogUploadManager.initLogQueue(context);
        LogUploadManager.loadLoginTags(context);
        LogUploadManager.routeLog("WebManager", "switched off");
        LogUploadManager.flushLoginLogs(true, context);
        waitForWorker();
        assertTrue(server.received(LocalServer.LOG_PATH).isEmpty());
    }

    private static File logDir() {
        // The folder where the tests look for the log files and the device dump.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vivounion");
    }

    private static void waitForWorker() throws InterruptedException {
        // Posts a countdown to the worker thread and waits up to 10 s for it. If the worker runs
        // tasks in order, work queued earlier has finished by then.
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runOnWorkerThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
