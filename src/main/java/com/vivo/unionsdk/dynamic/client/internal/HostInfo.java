/*
 * Reports the version code of the app whose Context was stored in ContextHolder, through one
 * stateless instance.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;

import com.vivo.unionsdk.utils.Helpers;

/**
 * 宿主应用的信息，宿主即加载 SDK 的应用
 */
public final class HostInfo {

    private static final HostInfo sInstance = new HostInfo();

    private HostInfo() {}

    public static HostInfo getInstance() {
        return sInstance;
    }

    public long getHostVersion() {
        Context context = ContextHolder.getContext();
        // Returns -1 both when no Context is set and when the package lookup fails, so callers
        // cannot tell these apart.
        return context == null ? -1 : Helpers.getAppVersionCode(context, context.getPackageName());
    }
}
