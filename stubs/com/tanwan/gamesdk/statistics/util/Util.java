/*
 * Stand-in for the game SDK host's statistics utilities: the device's id, made once and kept.
 */
package com.tanwan.gamesdk.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Util
{
    public static synchronized String getDeviceParams(Context context)
    {
        SharedPreferences device = context.getSharedPreferences("tw_device", Context.MODE_PRIVATE);
        String uuid = device.getString("uuid", null);
        if (uuid == null)
        {
            uuid = UUID.randomUUID().toString();
            device.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
