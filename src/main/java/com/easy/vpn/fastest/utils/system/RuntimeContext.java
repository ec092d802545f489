/*
 * Holds PhoneType, four device tiers ordered from LOWER up to HIGH.
 */
package com.easy.vpn.fastest.utils.system;

public class RuntimeContext {
    static {
        PhoneType phoneType = PhoneType.MIDDLE;
    }

    public static  enum PhoneType {
        LOWER,
        LOW,
        MIDDLE,
        HIGH,
    }
}
