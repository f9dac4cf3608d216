/*
 * Stand-in for the channel SDK's callback ChannelInfoCallback (sign-in and billing service).
 */
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
