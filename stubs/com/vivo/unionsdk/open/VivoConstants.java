/*
 * Stand-in for the channel SDK's constants: the pages jumpTo can open.
 */
package com.vivo.unionsdk.open;

public class VivoConstants {
    public enum JumpType {
        FORUM
    }
}
