package tv.athena.crash.api;


import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

/**
 * Every setter returns an ICrashConfig, so settings can be chained after ICrashService.config().
 * Only setExtInfo and addExtInfo take the same argument type, and their names alone tell them
 * apart; check the implementation before swapping one for the other.
 */
public interface ICrashConfig {

    /**
     * Set crash-catcher callback.
     * @param crashCallback ICrashCallback
     * @return Config object
     */
    @NotNull
    ICrashConfig setCrashCallback(@NotNull ICrashCallback crashCallback);

    /**
     * Set a bunch of app extra info about crash.
     * @param extInfo the Application's simple info, e.g. UserId etc.
     * @return Config object
     */
    @NotNull
    ICrashConfig setExtInfo(@NotNull Map<String, String> extInfo);

    /**
     * Add a bunch of app extra info about crash.
     * @param extInfo the Application's simple info, e.g. UserId etc.
     * @return Config object
     */
    @NotNull
    ICrashConfig addExtInfo(@NotNull Map<String, String> extInfo);

    /**
     * Set GUid
     * @param gUid gUid
     * @return Config object
     */
    @NotNull
    ICrashConfig setGUid(@NotNull String gUid);

    /**
     * Set app id
     * @param appId app id
     * @return Config object
     */
    @NotNull
    ICrashConfig setAppId(@NotNull String appId);

    /**
     * Set version
     * @param version version
     * @return Config object
     */
    @NotNull
    ICrashConfig setVersion(@NotNull String version);

    /**
     * Set user log list
     * @param userLogList user log list
     * @return Config object
     */
    @NotNull
    ICrashConfig setUserLogList(@NotNull List<String> userLogList);

    /**
     * Set dynamic ext info
     * @param extInfoMap Ext info map
     * @return Config object
     */
    @NotNull
    ICrashConfig setDynamicExtInfo(@NotNull Map<String, String> extInfoMap);

    /**
     * Set main thread check interval
     * @param threadCheckInterval the check interval
     * @return Config object
     */
    @NotNull
    ICrashConfig setMainTheadCheckInterval(long threadCheckInterval);

}
