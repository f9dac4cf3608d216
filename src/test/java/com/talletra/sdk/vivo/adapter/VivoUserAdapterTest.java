/*
 * Exercises VivoUserAdapter and Tsdk against a LocalServer and the static state of VivoUnionSDK,
 * one flow per test. The flows are start, login, recovery of orders paid but never confirmed,
 * signed payment, cancelled and failed payment, logout, exit, role report, game center and
 * supported methods. Each test gets a fresh server, a reset Tsdk singleton, a new Activity and a
 * host started with fixed parameters, and host.results is expected to begin as just initSucc.
 * VivoUnionSDK's fields are static, so tests that read them either set them first or compare
 * counts before and after.
 */
package com.talletra.sdk.vivo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.tanwan.game.sdk.TWPayParams;
import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWSDKParams;
import com.tanwan.game.sdk.TWUserExtraData;
import com.tanwan.game.sdk.connect.TwConnectSDK;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VivoUserAdapterTest {

    /**
     * A shared singleton; setUp starts it again with fresh parameters for each test.
     */
    private final TWSDK host = TWSDK.getInstance();
    private LocalServer server;
    private Activity activity;
    private VivoUserAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Requests build their addresses from this property, so the refused-order test can
        // redirect them in the middle of a test.
        System.setProperty("tw.http.base", server.base());
        // Each test starts the plug-in afresh, as a new process would.
        Field instance = Tsdk.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.init(activity, new TWSDKParams(Map.of("vivoUnionAppId", "app-1", "Vivo_AppKey", "key-1",
                "Vivo_CpID", "cp-1", "TW_CONTROL_TYPE", "login,pay", "TW_AGENT_ID", "31", "TW_SITE_ID", "8")));
        adapter = new VivoUserAdapter(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps a redirected base from leaking into the next test.
        System.clearProperty("tw.http.base");
    }

    @Test
    public void startReportsInitOnceHoweverOftenInitRuns() {
        // A second initSDK after setUp's start must not add another initSucc, and privacy
        // agreement must already be recorded.
        Tsdk.getInstance().initSDK(host.getSDKParams());
        assertEquals(List.of("initSucc"), host.results);
        assertTrue(VivoUnionSDK.privacyAgreed);
    }

    @Test
    public void loginHandsTheJsonToTheHostAndReportsTheGameLogin() throws Exception {
        // The channel will report a verified user aged 19, which login passes on as code 1 and age
        // 19. It is reset to false, 0 straight after so no other test sees it.
        VivoUnionSDK.setRealNameInfo(true, 19);
        adapter.login();
        VivoUnionSDK.setRealNameInfo(false, 0);
        JSONObject login = new JSONObject(host.loginResult);
        assertEquals(32, login.getString("openid").length());
        assertFalse(login.getString("access_token").isEmpty());
        // getString throws when a key is missing, so channelInfo must be present, and empty.
        assertEquals("", login.getString("channelInfo"));
        assertFalse(login.getString("uuid").isEmpty());
        // These echo TW_AGENT_ID "31" and TW_SITE_ID "8" from setUp's parameters.
        assertEquals("31", login.getString("agent_id"));
        assertEquals("8", login.getString("site_id"));
        assertEquals("0", VivoUnionSDK.loginResultCode);
        assertEquals(1, TwConnectSDK.getInstance().getAuthenticationBean().getCode());
        assertEquals(19, TwConnectSDK.getInstance().getAuthenticationBean().getAge());
    }

    @Test
    public void missedOrderIsCompletedAfterLoginWhenTheServerAcceptsIt() throws Exception {
        // The order was paid but never confirmed. Login is expected to send it to ORDER_PATH and
        // confirm it once the server accepts.
        OrderResultInfo order = payWithoutConfirming();
        adapter.login();
        // orderAmount "600" is passed through as it was given at payment.
        assertEquals(Map.of("cpOrderNumber", "missed-1", "orderNumber", order.getTransNo(), "orderAmount", "600"),
                server.received(LocalServer.ORDER_PATH).get(0));
        assertTrue(VivoUnionSDK.completedOrders.contains(order.getTransNo()));
    }

    @Test
    public void missedOrderStaysPendingWhenTheServerRefusesIt() throws Exception {
        OrderResultInfo order = payWithoutConfirming();
        // With the base moved under "/nowhere", the order request misses the accepting handler, so
        // the order must stay unconfirmed.
        System.setProperty("tw.http.base", server.base() + "/nowhere");
        adapter.login();
        assertFalse(VivoUnionSDK.completedOrders.contains(order.getTransNo()));

        // Restoring the base and logging in again retries the same order, which shows that a
        // refused order stays pending rather than being dropped.
        System.setProperty("tw.http.base", server.base());
        adapter.login();
        assertTrue(VivoUnionSDK.completedOrders.contains(order.getTransNo()));
    }

    @Test
    public void payIsSignedByTheServerAndPaidWithTheLoginOpenId() throws Exception {
        // Login first, so that the pay below can use its openid.
        adapter.login();
        String openId = new JSONObject(host.loginResult).getString("openid");
        VivoUnionSDK.setNextPayResult(0);
        Tsdk.getInstance().pay(payParams("{\"notifyUrl\":\"https://game.example/notify\"}"));
        Map<String, String> signRequest = server.received(LocalServer.SIGN_PATH).get(0);
        // The price 6.5F arrives as "650", in hundredths of the price unit.
        assertEquals("650", signRequest.get("orderAmount"));
        assertEquals("https://game.example/notify", signRequest.get("notifyUrl"));
        // Comes from vivoUnionAppId in setUp's parameters.
        assertEquals("app-1", signRequest.get("appId"));
        // LocalServer.sign recomputes the signature from the received fields, so equality shows
        // the server's signature reaches payV2 unchanged.
        assertEquals(LocalServer.sign(signRequest), VivoUnionSDK.lastPayInfo.getVivoSignature());
        assertEquals(openId, VivoUnionSDK.lastPayInfo.getExtUid());
        assertEquals("650", VivoUnionSDK.lastPayInfo.getOrderAmount());
        assertEquals(List.of("initSucc", "paySucc"), host.results);
        // After a confirmed pay, querying missed orders for the same openid must confirm nothing
        // again, so the completed count stays the same.
        int completed = VivoUnionSDK.completedOrders.size();
        VivoUnionSDK.queryMissOrderResult(openId);
        assertEquals(completed, VivoUnionSDK.completedOrders.size());
    }

    @Test
    public void cancelledAndUnpaidOrdersReachTheHostAsSuch() {
        VivoUnionSDK.setNextPayResult(-1);
        Tsdk.getInstance().pay(payParams("{\"notifyUrl\":\"https://game.example/notify\"}"));
        // The two identical pays are expected to end differently, first payCancel and then
        // payFail.
        Tsdk.getInstance().pay(payParams("{\"notifyUrl\":\"https://game.example/notify\"}"));
        assertEquals(List.of("initSucc", "payCancel", "payFail"), host.results);
    }

    @Test
    public void anExtensionWithoutNotifyUrlSendsNothing() {
        // Cleared first because the field is static and an earlier test may have left a value in
        // it.
        VivoUnionSDK.lastPayInfo = null;
        Tsdk.getInstance().pay(payParams("{\"other\":1}"));
        assertTrue(server.received(LocalServer.SIGN_PATH).isEmpty());
        assertNull(VivoUnionSDK.lastPayInfo);
        // Without notifyUrl there is no sign request, no payV2 and no result to the host, so only
        // initSucc remains.
        assertEquals(List.of("initSucc"), host.results);
    }

    @Test
    public void logoutReachesTheHostFromTheGameAndFromTheChannel() {
        adapter.logout();
        // The channel-side logout must reach the host too, so logoutSucc appears once for each
        // path.
        VivoUnionSDK.logoutAccount(1);
        assertEquals(List.of("initSucc", "logoutSucc", "logoutSucc"), host.results);
    }

    @Test
    public void exitCancelDoesNothingAndConfirmEndsWithStatusZero() {
        adapter.exit();
        clickExitDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // An array lets the anonymous SecurityManager store the exit code; -1 means exit was never
        // attempted.
        final int[] status = {-1};
        // checkExit records the code and throws, so System.exit returns control here instead of
        // ending the JVM. The empty checkPermission allows everything else, including removing the
        // manager later.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            adapter.exit();
            clickExitDialog(AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so the manager does not outlive this test.
            System.setSecurityManager(null);
        }
        // True shows that finish ran before System.exit was attempted with status 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    @Test
    public void roleDataGoesToTheHostThenToTheChannelInOrder() {
        TWUserExtraData role = new TWUserExtraData();
        role.setRoleID("r1");
        role.setRoleLevel("7");
        role.setRoleName("Aster");
        role.setServerID("s2");
        role.setServerName("Dawn");
        adapter.submitExtraData(role);
        assertEquals(role, host.userExtraData);
        assertEquals("r1", VivoUnionSDK.reportedRoleInfo.getRoleId());
        assertEquals("7", VivoUnionSDK.reportedRoleInfo.getRoleLevel());
        assertEquals("Aster", VivoUnionSDK.reportedRoleInfo.getRoleName());
        // serverID and serverName become the channel's service area id and name.
        assertEquals("s2", VivoUnionSDK.reportedRoleInfo.getServiceAreaId());
        assertEquals("Dawn", VivoUnionSDK.reportedRoleInfo.getServiceAreaName());
    }

    @Test
    public void gameCenterOpensTheForum() {
        // Cleared first so a jump left by another test cannot make this one pass.
        VivoUnionSDK.jumpType = null;
        adapter.startGameCenter("any");
        assertEquals(VivoConstants.JumpType.FORUM, VivoUnionSDK.jumpType);
    }

    @Test
    public void supportedMethodsMatchWholeNamesOnly() {
        assertTrue(adapter.isSupportMethod("login"));
        assertTrue(adapter.isSupportMethod("pay"));
        // A leading space or a mere prefix fails, so names are compared whole, without trimming.
        assertFalse(adapter.isSupportMethod(" pay"));
        assertFalse(adapter.isSupportMethod("pa"));
        assertFalse(adapter.isSupportMethod("share"));
    }

    /** A paid order whose confirmation never ran, as when the game died during payment. */
    private OrderResultInfo payWithoutConfirming() throws Exception {
        adapter.login();
        String openId = new JSONObject(host.loginResult).getString("openid");
        OrderResultInfo[] paid = new OrderResultInfo[1];
        VivoUnionSDK.setNextPayResult(0);
        // Calls payV2 directly instead of Tsdk.pay, so the adapter never sees or confirms this
        // order. The callback only captures it.
        VivoUnionSDK.payV2(activity, new VivoPayInfo.Builder().setCpOrderNo("missed-1").setOrderAmount("600")
                .setExtUid(openId).build(), (code, order) -> paid[0] = order);
        // Read right after payV2 returns, which relies on the callback having run during that
        // call.
        return paid[0];
    }

    /**
     * Order id and price are fixed, so every pay in one test uses "order-1" and an orderAmount of
     * "650".
     */
    private static TWPayParams payParams(String extension) {
        TWPayParams params = new TWPayParams();
        params.setOrderID("order-1");
        params.setExtension(extension);
        params.setPrice(6.5F);
        params.setProductName("gems");
        params.setProductDesc("a pouch of gems");
        params.setVip("1");
        params.setRoleLevel(7);
        params.setRoleId("r1");
        params.setRoleName("Aster");
        params.setServerName("Dawn");
        return params;
    }

    /**
     * Clicks the latest dialog's button, then idles the main looper so the handler's posted work
     * runs before the assertions.
     */
    private static void clickExitDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
