package com.easy.vpn.fastest.openvpn3.util_pc_android;

public class Util {
    /**
     * Sleeps on the calling thread; an interrupt ends the sleep early and is kept set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
