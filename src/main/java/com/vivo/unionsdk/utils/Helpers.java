/*
 * Static queries about the device maker and about installed packages. A package that cannot be
 * looked up yields -1 or null instead of an exception.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public final class Helpers {

    private Helpers() {}

    public static boolean isVivoMobile() {
        // The comparison ignores case, so any capitalisation matches. A null MANUFACTURER gives
        // false.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static long getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.getLongVersionCode();
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
