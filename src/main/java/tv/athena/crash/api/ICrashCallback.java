package tv.athena.crash.api;


import org.jetbrains.annotations.Nullable;

/**
 * Crash-catcher call back
 * You can recived a crash which is occurred in app exception.
 */
public interface ICrashCallback {
    /**
     * crash start deal immediately call back
     */
    void preCrashCallback(boolean isJavaCrash, @Nullable String crashType, @Nullable String exceptionName, @Nullable String reason);

    /**
     * crash was dealed call back immediately crash
     */
    void crashCallback(@Nullable String crashId, boolean isJavaCrash, @Nullable String crashType, @Nullable String exceptionName, @Nullable String reason);

    /**
     * crash end call back
     */
    void afterCrashCallback(@Nullable String crashId, boolean isJavaCrash, @Nullable String crashType, @Nullable String exceptionName, @Nullable String reason);
}
