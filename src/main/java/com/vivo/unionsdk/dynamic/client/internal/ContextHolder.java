/*
 * Process-wide holder for the application Context, which HostInfo reads.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;

/**
 * 保存接入方传入的 Application Context
 */
public final class ContextHolder {

    private static volatile Context sContext;

    private ContextHolder() {}

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        // Keeps the application context, not the Context passed in, so no Activity is held; null
        // clears it.
        sContext = context == null ? null : context.getApplicationContext();
    }
}
