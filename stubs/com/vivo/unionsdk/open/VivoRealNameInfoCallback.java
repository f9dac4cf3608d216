/*
 * Stand-in for the channel SDK's callback VivoRealNameInfoCallback (sign-in and billing service).
 */
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isRealName, int age);

    void onGetRealNameInfoFailed();
}
