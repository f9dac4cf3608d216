/*
 * Stand-in for the channel SDK's callback VivoPayCallback (sign-in and billing service).
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
