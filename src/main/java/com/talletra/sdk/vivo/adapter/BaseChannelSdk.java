/*
 * Abstract base that a channel adapter extends. initSDK binds the host's Activity, lets the
 * subclass read its parameters and then initialises it. loginSDK and logoutSDK forward to the
 * abstract steps. Subclasses report outcomes through the protected helpers, each of which sends
 * one fixed result string.
 */
package com.talletra.sdk.vivo.adapter;

import android.app.Activity;

import com.tanwan.game.sdk.TWPayParams;
import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWSDKParams;

/**
 * Base of a channel adapter: the host starts it through initSDK, loginSDK and logoutSDK, and each
 * result is handed back to the host through TWSDK.onResult.
 */
public abstract class BaseChannelSdk
{
    /**
     * Null until initSDK runs, so subclasses should read it only after that.
     */
    protected Activity activity;

    public abstract void getParams(TWSDKParams params);

    public abstract void init();

    public abstract void login();

    public abstract void pay(TWPayParams params);

    public abstract void logout();

    public abstract void exit();

    public void initSDK(TWSDKParams params)
    {
        // Taken before getParams and init so that both can already use the Activity.
        activity = TWSDK.getInstance().getContext();
        getParams(params);
        init();
    }

    public void loginSDK()
    {
        login();
    }

    public void logoutSDK()
    {
        logout();
    }

    /**
     * The host records these strings in order. After start and one successful pay it holds
     * "initSucc", "paySucc", as the adapter test checks.
     */
    protected void initSucc()
    {
        TWSDK.getInstance().onResult("initSucc");
    }

    protected void logoutSucc()
    {
        TWSDK.getInstance().onResult("logoutSucc");
    }

    protected void paySucc()
    {
        TWSDK.getInstance().onResult("paySucc");
    }

    protected void payCancel()
    {
        TWSDK.getInstance().onResult("payCancel");
    }

    protected void payFail()
    {
        TWSDK.getInstance().onResult("payFail");
    }
}
