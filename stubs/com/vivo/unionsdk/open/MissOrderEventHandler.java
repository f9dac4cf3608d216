/*
 * Stand-in for the channel SDK's callback MissOrderEventHandler (sign-in and billing service).
 */
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List list);
}
