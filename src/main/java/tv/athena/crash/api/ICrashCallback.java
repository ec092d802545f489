package tv.athena.crash.api;

import e.t;

import i.b.b.e_2;

/**
 * Crash-catcher call back
 * You can recived a crash which is occurred in app exception.
 */
@t
public interface ICrashCallback {
    /**
     * crash start deal immediately call back
     */
    void preCrashCallback(boolean isJavaCrash, @e_2 String crashType, @e_2 String exceptionName, @e_2 String reason);

    /**
     * crash was dealed call back immediately crash
     */
    void crashCallback(@e_2 String crashId, boolean isJavaCrash, @e_2 String crashType, @e_2 String exceptionName, @e_2 String reason);

    /**
     * crash end call back
     */
    void afterCrashCallback(@e_2 String crashId, boolean isJavaCrash, @e_2 String crashType, @e_2 String exceptionName, @e_2 String reason);
}
