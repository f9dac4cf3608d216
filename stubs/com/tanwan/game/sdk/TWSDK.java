/*
 * Stand-in for the game SDK host that loads the channel plug-in: it holds the Activity and the
 * params that the host's start hands it, and keeps what the plug-in hands back.
 */
package com.tanwan.game.sdk;

import android.app.Activity;

import com.tanwan.gamesdk.callback.LoginForResultListern;
import com.tanwan.gamesdk.net.model.GetTokenResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TWSDK
{
    private static final TWSDK instance = new TWSDK();
    private Activity context;
    private TWSDKParams params;
    private LoginForResultListern loginForResultListern;
    /** The last login JSON the plug-in handed in. */
    public String loginResult;
    /** The last role data the adapter's base handling kept. */
    public TWUserExtraData userExtraData;
    /** Init, logout and pay results, in the order they came. */
    public final List<String> results = new CopyOnWriteArrayList<>();

    public static TWSDK getInstance()
    {
        return instance;
    }

    /** The host's start: the game's Activity and the SDK params read from its config. */
    public void init(Activity activity, TWSDKParams sdkParams)
    {
        context = activity;
        params = sdkParams;
        loginResult = null;
        userExtraData = null;
        results.clear();
    }

    public Activity getContext()
    {
        return context;
    }

    public TWSDKParams getSDKParams()
    {
        return params;
    }

    public void setLoginForResultListern(LoginForResultListern listener)
    {
        loginForResultListern = listener;
    }

    /** The host would check the login with the game's server; the stand-in accepts it. */
    public void onLoginResult(String result, String msg)
    {
        loginResult = result;
        if (loginForResultListern != null)
        {
            loginForResultListern.onSucceed(new GetTokenResult());
        }
    }

    public void onResult(String result)
    {
        results.add(result);
    }
}
