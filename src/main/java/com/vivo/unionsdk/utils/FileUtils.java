/*
 * Closes a Closeable, skipping null and ignoring any failure from close.
 */
package com.vivo.unionsdk.utils;

import java.io.Closeable;

public final class FileUtils {

    private FileUtils() {}

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            //ignore
        }
    }
}
