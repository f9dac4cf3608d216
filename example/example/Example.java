/*
 * Drives the channel adapter, the file logger, the log uploader and two binder interfaces in turn
 * inside Robolectric, against a LocalServer, and prints each outcome under a bracketed label. The
 * server's base address goes into the "tw.http.base" system property and into the SDK preferences
 * before anything starts, so sign, order and log requests all reach it. Every step shares one
 * Activity, the TWSDK host singleton and the static fields of VivoUnionSDK, so order matters.
 * Login comes before pay so the payment carries the login identity. Jobs queued on the worker
 * thread are awaited before their output is read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import aidl.telephony.IEmulatorCheck;
import aidl.telephony.ITelephony;
import com.talletra.sdk.vivo.adapter.Tsdk;
import com.tanwan.game.sdk.TWPayParams;
import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWSDKParams;
import com.tanwan.game.sdk.TWUserAdapter;
import com.tanwan.game.sdk.TWUserExtraData;
import com.tanwan.game.sdk.connect.TwConnectSDK;
import com.vivo.unionsdk.SdkConfig;
import com.vivo.unionsdk.config.SwitchManager;
import com.vivo.unionsdk.data.LogUploader;
import com.vivo.unionsdk.dynamic.client.internal.ContextHolder;
import com.vivo.unionsdk.log.FileLogger;
import com.vivo.unionsdk.log.LogUploadManager;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Runs every job the way the game SDK host, the log module's caller and a binder's caller and
 * service would, and prints what came back. It ends with exit confirmed: status 0.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        LocalServer server = new LocalServer();
        // Set before the host starts, so every request built from this base goes to the local
        // server.
        System.setProperty("tw.http.base", server.base());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // Points LogUploader at the local server: upload reads logUploadUrl from this same
        // preferences file and uses its built-in address only when the key is absent.
        app.getSharedPreferences(SdkConfig.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(LogUploader.KEY_UPLOAD_URL, server.base() + LocalServer.LOG_PATH).commit();

        // The host's start, then the plug-in created by reflection
        TWSDK host = TWSDK.getInstance();
        // TW_AGENT_ID and TW_SITE_ID come back as agent_id and site_id in the login JSON, as the
        // adapter test checks with "31" and "8".
        host.init(activity, new TWSDKParams(Map.of("vivoUnionAppId", "105566", "Vivo_AppKey", "appkey-demo",
                "Vivo_CpID", "cp-77", "TW_CONTROL_TYPE", "login,pay,exit", "TW_AGENT_ID", "31", "TW_SITE_ID", "8")));
        // The adapter is loaded by class name and cast to TWUserAdapter, so this code needs only
        // the interface at compile time.
        TWUserAdapter adapter = (TWUserAdapter) Class.forName("com.talletra.sdk.vivo.adapter.VivoUserAdapter")
                .getConstructor(Activity.class).newInstance(activity);
        // host.results gathers each string passed to TWSDK.onResult, so after start it should hold
        // initSucc.
        print("start", "host results " + host.results);

        // Login
        adapter.login();
        // loginResult is the JSON text handed to the host, carrying openid, access_token, uuid,
        // agent_id and site_id among its fields.
        print("login", "host got " + host.loginResult);
        print("login", "channel SDK got reportLoginResult " + VivoUnionSDK.loginResultCode
                + "; real-name code " + TwConnectSDK.getInstance().getAuthenticationBean().getCode()
                + ", age " + TwConnectSDK.getInstance().getAuthenticationBean().getAge());

        // Pay, with and without notifyUrl
        Tsdk.getInstance().pay(payParams("order-1001", "{\"notifyUrl\":\"https://game.example/notify\"}"));
        // Only this pay reaches the sign endpoint. An extension without notifyUrl sends no sign
        // request, so the count printed after the second pay stays 1.
        print("pay", "server got sign request " + server.received(LocalServer.SIGN_PATH));
        print("pay", "channel SDK got payV2 signature " + VivoUnionSDK.lastPayInfo.getVivoSignature()
                + ", extUid " + VivoUnionSDK.lastPayInfo.getExtUid() + "; host results " + host.results);
        // "{}" has no notifyUrl, so this pay stops before signing.
        Tsdk.getInstance().pay(payParams("order-1002", "{}"));
        print("pay", "without notifyUrl: sign requests now " + server.received(LocalServer.SIGN_PATH).size());

        // Role report
        TWUserExtraData role = new TWUserExtraData();
        role.setRoleID("role-9");
        role.setRoleLevel("42");
        role.setRoleName("Aster");
        role.setServerID("s3");
        role.setServerName("Dawn");
        adapter.submitExtraData(role);
        // == compares identity, so this prints true only when the host kept the very object passed
        // in.
        print("role", "host kept " + (host.userExtraData == role) + "; channel SDK got "
                + VivoUnionSDK.reportedRoleInfo.getRoleId() + "," + VivoUnionSDK.reportedRoleInfo.getRoleLevel()
                + "," + VivoUnionSDK.reportedRoleInfo.getRoleName() + "," + VivoUnionSDK.reportedRoleInfo.getServiceAreaId()
                + "," + VivoUnionSDK.reportedRoleInfo.getServiceAreaName());

        // Game center and supported methods
        adapter.startGameCenter("");
        print("game center", "channel SDK jumped to " + VivoUnionSDK.jumpType);
        print("supported", "pay " + adapter.isSupportMethod("pay") + ", share " + adapter.isSupportMethod("share"));

        // Logout from the game, then from the channel
        adapter.logout();
        // A logout from the channel side. Together with the game's logout above, the host should
        // now hold logoutSucc twice.
        VivoUnionSDK.logoutAccount(1);
        print("logout", "host results " + host.results);

        // File log and device info
        ContextHolder.setContext(app);
        // Logging to file is off until this switch turns it on, so it is set before the logger
        // starts.
        SwitchManager.getInstance().setLogToFileEnabled(true);
        FileLogger.initLogger();
        FileLogger.logDebug("Example", "debug line", null);
        FileLogger.logInfo("Example", "info line", null);
        FileLogger.logWarning("Example", "warning line", null);
        FileLogger.logError("Example", "error line", null);
        FileLogger.dumpDeviceInfo(app);
        // The log files are looked for in the vivounion folder under the public Downloads
        // directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vivounion");
        // Polls up to 100 times at 50 ms each, about 5 seconds, until the last line written
        // appears in some file. After that it moves on without failing.
        for (int i = 0; i < 100 && !readAll(dir).contains("error line"); i++) {
            Thread.sleep(50);
        }
        // Also drains jobs already queued on the worker thread before the files are listed.
        waitForWorker();
        for (File file : dir.listFiles()) {
            print("file log", file.getName() + ":\n" + new String(Files.readAllBytes(file.toPath())));
        }

        // Log upload
        LogUploadManager.initLogQueue(app);
        // Only the login tags loaded here are meant for the login upload. The third route uses an
        // unrelated tag, so the printed server record shows whether it was filtered out.
        LogUploadManager.loadLoginTags(app);
        LogUploadManager.routeLog("WebManager", "login page opened");
        LogUploadManager.routeLog("VivoAccountCallbackWrap", "login callback");
        LogUploadManager.routeLog("Unrelated", "not a login tag");
        LogUploadManager.flushLoginLogs(true, app);
        // The upload's POST runs as a job on the single worker thread, so the server's record is
        // read only after that queue is drained.
        waitForWorker();
        print("log upload", "server got " + server.received(LocalServer.LOG_PATH));

        // Binder interfaces
        IBinder emulatorBinder = new IEmulatorCheck.Stub() {
            @Override public boolean isEmulator() { return true; }
            @Override public void reportEmulator() { print("emulator", "service got reportEmulator"); }
        };
        IEmulatorCheck emulator = new IEmulatorCheck.Stub.Proxy(emulatorBinder);
        print("emulator", "isEmulator " + emulator.isEmulator());
        emulator.reportEmulator();
        IBinder telephonyBinder = new ITelephony.Stub() {
            @Override public String queryValue(String key) { return "value of " + key; }
            @Override public String queryValueWithDefault(String key, String def, int drawableId) {
                return key + "|" + def + "|" + drawableId;
            }
        };
        ITelephony telephony = new ITelephony.Stub.Proxy(telephonyBinder);
        print("telephony", "queryValue " + telephony.queryValue("imei"));
        // This should print "mcc|460|7", which shows all three arguments arrive in order.
        print("telephony", "queryValueWithDefault " + telephony.queryValueWithDefault("mcc", "460", 7));

        // Exit, cancel then confirm
        adapter.exit();
        // The negative button should leave the activity running, so isFinishing prints false.
        clickExitDialog(AlertDialog.BUTTON_NEGATIVE);
        print("exit", "cancelled, activity finishing " + activity.isFinishing() + "; confirming, status 0 follows");
        // The server is stopped first, because the confirmation ends the process and nothing after
        // it runs.
        server.stop();
        adapter.exit();
        clickExitDialog(AlertDialog.BUTTON_POSITIVE);
        // Reaching this line means confirming exit returned instead of ending the process, so the
        // run fails.
        throw new AssertionError("exit was confirmed but the process goes on");
    }

    /**
     * The price is in whole units. The adapter test sends 6.5F and sees orderAmount "650", so 6.0F
     * here becomes "600".
     */
    private static TWPayParams payParams(String orderId, String extension) {
        TWPayParams params = new TWPayParams();
        params.setOrderID(orderId);
        params.setExtension(extension);
        params.setPrice(6.0F);
        params.setProductName("60 gems");
        params.setProductDesc("A pouch of gems");
        params.setVip("2");
        params.setRoleLevel(42);
        params.setRoleId("role-9");
        params.setRoleName("Aster");
        params.setServerName("Dawn");
        return params;
    }

    /**
     * Clicks a button on the most recent dialog, then idles the main looper so work posted by the
     * click handler runs before this returns.
     */
    private static void clickExitDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Worker tasks run in order, so once this one runs, those before it are done. */
    private static void waitForWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runOnWorkerThread(done::countDown);
        // The result of the 10-second wait is not checked; on timeout the caller simply carries
        // on.
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * Concatenates every file in dir. When dir does not exist, listFiles gives null and the loop
     * guard turns that into an empty string, so the polling loop keeps waiting.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            all.append(new String(Files.readAllBytes(files[i].toPath())));
        }
        return all.toString();
    }

    private static void print(String label, String what) {
        System.out.println("[" + label + "] " + what);
    }
}
