/*
 * Forwards the game SDK's user calls to the Tsdk instance: the constructor starts its setup with
 * the SDK params, and login, logout, exit and role data are passed on to it. It also opens the
 * union SDK's forum page as the game center, and it decides which methods are supported from a
 * comma-separated control-type string.
 */
package com.talletra.sdk.vivo.adapter;

import android.app.Activity;
import android.util.Log;

import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWUserAdapter;
import com.tanwan.game.sdk.TWUserExtraData;
import com.tanwan.gamesdk.utils.CommonFunctionUtils;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;

public class VivoUserAdapter extends TWUserAdapter
{
	public VivoUserAdapter(Activity activity)
	{
		Log.d("gamesdk", "reflect b constronter u");
		// Setup runs in the constructor, so the adapter must exist before login is called.
		Tsdk.getInstance().initSDK(TWSDK.getInstance().getSDKParams());
	}

	@Override
	public void login() {
		Log.i("gamesdk", "f login sdk");
		Tsdk.getInstance().loginSDK();
	}

	@Override
	public void logout() {
		Log.i("gamesdk", "f logout sdk");
		Tsdk.getInstance().logoutSDK();
	}

	@Override
	public void exit() {
		Log.i("gamesdk", "f exit sdk");
		Tsdk.getInstance().exit();
	}

	@Override
	public void submitExtraData(TWUserExtraData extraData) {
		// The base class handles the data first, and then Tsdk reports the role to the union SDK.
		super.submitExtraData(extraData);
		Tsdk.getInstance().submitExtraData(extraData);

	}

    @Override
    public void startGameCenter(String s)
    {
        // The argument is ignored; every call jumps to the forum page.
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
    }

    @Override
    public boolean isSupportMethod(String methodName)
    {
        Log.d("gamesdk", "method : isSupportMethod");
        // The control type is a comma-separated list of supported method names
        String controlType = CommonFunctionUtils.getControlType(TWSDK.getInstance().getContext());
        ArrayList<String> supportedMethods = new ArrayList<>();
        String nextMethod = "";
        // Splits at each comma, so "login,exit" yields "login" in the loop and "exit" as the
        // remainder; a string with no comma becomes one entry.
        while(controlType.contains(",")){
            nextMethod = controlType.substring(0, controlType.indexOf(","));
            controlType = controlType.substring(controlType.indexOf(",")+1, controlType.length());
            supportedMethods.add(nextMethod);
        }
        supportedMethods.add(controlType);
        String[] methods = new String[supportedMethods.size()];
        for(int i = 0; i < supportedMethods.size(); i++){
            methods[i] = supportedMethods.get(i);
            Log.d("gamesdk", "method : "+methods[i]);
        }
        // Matching is exact and case-sensitive, and surrounding spaces are kept, so " exit" does
        // not match "exit".
        for(String method : methods){
            if(method.equals(methodName)){
                return true;
            }
        }
        return false;
    }
}
