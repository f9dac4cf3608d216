/*
 * Stand-in for the game SDK host's HTTP callback.
 */
package com.tanwan.gamesdk.net.http;

public interface CommomCallBack
{
    void onSucceed(String result, String url, TwHttpRequest request);

    void onFailure(int ret, String msg);
}
