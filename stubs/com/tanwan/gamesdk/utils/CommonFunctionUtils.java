/*
 * Stand-in for the game SDK host's utilities: agent id, site id and control type from its params,
 * empty when the params lack them.
 */
package com.tanwan.gamesdk.utils;

import android.content.Context;

import com.tanwan.game.sdk.TWSDK;

public class CommonFunctionUtils
{
    public static String getAgentId(Context context)
    {
        return param("TW_AGENT_ID");
    }

    public static String getSiteId(Context context)
    {
        return param("TW_SITE_ID");
    }

    public static String getControlType(Context context)
    {
        return param("TW_CONTROL_TYPE");
    }

    private static String param(String key)
    {
        String value = TWSDK.getInstance().getSDKParams().getString(key);
        return value == null ? "" : value;
    }
}
