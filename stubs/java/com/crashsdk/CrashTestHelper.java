package com.crashsdk;

import android.os.SystemClock;

/**
 * Stands in for the crash SDK's test helpers: an ANR (blocks the calling thread) and a crash.
 */
public final class CrashTestHelper {

    public static void anr() {
        SystemClock.sleep(10000);
    }

    public static void crash() {
        throw new RuntimeException("test crash");
    }
}
