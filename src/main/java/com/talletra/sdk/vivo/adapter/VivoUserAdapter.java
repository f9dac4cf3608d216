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

/**
 * User adapter that forwards login, logout, exit and role data to the Tsdk instance.
 */
public class VivoUserAdapter extends TWUserAdapter
{
	public VivoUserAdapter(Activity activity)
	{
		Log.d("gamesdk", "reflect b constronter u");
		// The constructor ignores the activity argument and takes its params from TWSDK.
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
		// The base class handles the data first, then it is reported to the channel.
		super.submitExtraData(extraData);
		Tsdk.getInstance().submitExtraData(extraData);

	}

    @Override
    public void startGameCenter(String s)
    {
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
    }

    @Override
    public boolean isSupportMethod(String s)
    {
        Log.d("gamesdk", "method : isSupportMethod");
        // The control type is a comma-separated list of supported method names
        String ct = CommonFunctionUtils.getControlType(TWSDK.getInstance().getContext());
        ArrayList<String> sl = new ArrayList<>();
        String mt = "";
        // Example: "login,pay" gives ["login", "pay"] and an empty string gives [""]. A trailing
        // comma adds an empty entry. Entries are not trimmed.
        while(ct.contains(",")){
            mt = ct.substring(0, ct.indexOf(","));
            ct = ct.substring(ct.indexOf(",")+1, ct.length());
            sl.add(mt);
        }
        sl.add(ct);
        String[] tmp = new String[sl.size()];
        for(int i = 0; i < sl.size(); i++){
            tmp[i] = sl.get(i);
            Log.d("gamesdk", "method : "+tmp[i]);
        }
        boolean result = false;
        for(String temp : tmp){
            // The match is exact and case-sensitive, so " pay" does not match "pay".
            if(temp.equals(s)){
                result = true;
                return result;
            }
        }
        return result;
    }
}
