/*
 * Reads the device's product name from android.os.Build.PRODUCT.
 */
package com.vivo.unionsdk.utils;

import android.os.Build;

public final class Device {

    private Device() {}

    public static String getProductName() {
        return Build.PRODUCT;
    }
}
