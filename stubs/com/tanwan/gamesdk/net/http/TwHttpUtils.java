/*
 * Stand-in for the game SDK host's HTTP client: post() starts a form request.
 */
package com.tanwan.gamesdk.net.http;

public class TwHttpUtils
{
    private static final TwHttpUtils instance = new TwHttpUtils();

    public static TwHttpUtils getInstance()
    {
        return instance;
    }

    public TwHttpRequest post()
    {
        return new TwHttpRequest();
    }
}
