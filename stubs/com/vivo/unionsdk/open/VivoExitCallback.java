/*
 * Stand-in for the channel SDK's callback VivoExitCallback (sign-in and billing service).
 */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
