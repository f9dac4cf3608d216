/*
 * Stand-in for the game SDK host's listener for the answer to a login it checked.
 */
package com.tanwan.gamesdk.callback;

import com.tanwan.gamesdk.net.model.GetTokenResult;

public interface LoginForResultListern
{
    void onSucceed(GetTokenResult getTokenResult);

    void onError(int code, String msg);
}
