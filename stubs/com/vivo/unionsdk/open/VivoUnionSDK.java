/*
 * Stand-in for the channel SDK's open API, a sign-in and billing service that is not rebuilt here.
 * It signs a local account in at once, answers every payment unpaid unless a test's own call sets
 * the next result, keeps paid orders pending until they are reported complete, and keeps what the
 * game reports to it.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VivoUnionSDK {
    /** The application meta-data that names the channel the app carries. */
    public static final String CHANNEL_META_DATA = "vivo_union_channel";
    /** The answer to a payment that nobody paid: neither paid (0) nor cancelled (-1). */
    public static final int PAY_RESULT_UNPAID = -100;

    private static Context sContext;
    private static VivoAccountCallback sAccountCallback;
    private static MissOrderEventHandler sMissOrderEventHandler;
    private static Integer sNextPayResult;
    private static boolean sRealName;
    private static int sAge;
    private static final Map<String, List<OrderResultInfo>> sPendingOrders = new HashMap<>();

    public static boolean privacyAgreed;
    public static String loginResultCode;
    public static VivoRoleInfo reportedRoleInfo;
    public static VivoConstants.JumpType jumpType;
    public static VivoPayInfo lastPayInfo;
    public static final List<String> completedOrders = new ArrayList<>();

    public static void onPrivacyAgreed(Context context) {
        sContext = context.getApplicationContext();
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Context context, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        sMissOrderEventHandler = handler;
    }

    /** Signs in this app's local account on this device, with a fresh token each time. */
    public static void login(Context context) {
        SharedPreferences account = context.getSharedPreferences("vivo_union_account", Context.MODE_PRIVATE);
        String openId = account.getString("openId", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            account.edit().putString("openId", openId).apply();
        }
        if (sAccountCallback != null) {
            sAccountCallback.onVivoAccountLogin("local", openId, UUID.randomUUID().toString());
        }
    }

    /** The channel signs the account out, as its own account page would. */
    public static void logoutAccount(int code) {
        if (sAccountCallback != null) {
            sAccountCallback.onVivoAccountLogout(code);
        }
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        String channel = "";
        try {
            Bundle metaData = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString(CHANNEL_META_DATA) != null) {
                channel = metaData.getString(CHANNEL_META_DATA);
            }
        } catch (Exception e) {
            // no channel
        }
        callback.onReadResult(channel);
    }

    /** For a test's own call: the real-name state the service answers. */
    public static void setRealNameInfo(boolean realName, int age) {
        sRealName = realName;
        sAge = age;
    }

    public static void getRealNameInfo(Context context, VivoRealNameInfoCallback callback) {
        callback.onGetRealNameInfoSucc(sRealName, sAge);
    }

    public static void reportLoginResult(Context context, String code, String msg) {
        loginResultCode = code;
    }

    /** For a test's own call: the result of the next payment only. */
    public static void setNextPayResult(int resultCode) {
        sNextPayResult = resultCode;
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        int resultCode = sNextPayResult == null ? PAY_RESULT_UNPAID : sNextPayResult;
        sNextPayResult = null;
        OrderResultInfo order = new OrderResultInfo(payInfo.getCpOrderNo(),
                UUID.randomUUID().toString().replace("-", ""), payInfo.getOrderAmount());
        if (resultCode == 0) {
            synchronized (sPendingOrders) {
                sPendingOrders.computeIfAbsent(payInfo.getExtUid(), k -> new ArrayList<>()).add(order);
            }
        }
        callback.onVivoPayResult(resultCode, order);
    }

    /** Hands the paid orders of this openId that are not yet reported complete to the handler. */
    public static void queryMissOrderResult(String openId) {
        List<OrderResultInfo> pending;
        synchronized (sPendingOrders) {
            pending = new ArrayList<>(sPendingOrders.getOrDefault(openId, new ArrayList<>()));
        }
        if (sMissOrderEventHandler != null && !pending.isEmpty()) {
            sMissOrderEventHandler.process(pending);
        }
    }

    public static void reportOrderComplete(List<String> transNos) {
        synchronized (sPendingOrders) {
            for (List<OrderResultInfo> orders : sPendingOrders.values()) {
                orders.removeIf(order -> transNos.contains(order.getTransNo()));
            }
            completedOrders.addAll(transNos);
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean showDialog) {
        reportOrderComplete(transNos);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCancel())
                .show();
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        reportedRoleInfo = roleInfo;
    }

    public static void jumpTo(VivoConstants.JumpType type) {
        jumpType = type;
    }
}
