/*
 * Keeps one random UUID per install in its own preferences file and creates it on the first read.
 */
package com.vivo.unionsdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本应用在本机的用户标识，首次使用时生成并保存
 */
public final class UserIdProvider {

    private static final String KEY_USER_ID = "userId";
    private final SharedPreferences preferences;

    private UserIdProvider(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("vivo_union_user", Context.MODE_PRIVATE);
    }

    public static UserIdProvider getInstance(Context context) {
        return new UserIdProvider(context);
    }

    public String getUserId() {
        // The lock is on the class because getInstance returns a new object each time. Without it,
        // two threads could both find no id and store different UUIDs.
        synchronized (UserIdProvider.class) {
            String userId = preferences.getString(KEY_USER_ID, null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                // apply updates memory at once, so later reads in this process return this id even
                // before the disk write ends.
                preferences.edit().putString(KEY_USER_ID, userId).apply();
            }
            return userId;
        }
    }
}
