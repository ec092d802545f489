package tv.athena.crash.api;

import e.t;

import i.b.b.d_2;

import java.util.List;
import java.util.Map;

/**
 * Every setter returns an ICrashConfig, so settings can be chained after ICrashService.config().
 * Only setExtInfo and addExtInfo take the same argument type, and their names alone tell them
 * apart; check the implementation before swapping one for the other.
 */
@t
public interface ICrashConfig {

    /**
     * Set crash-catcher callback.
     * @param crashCallback ICrashCallback
     * @return Config object
     */
    @d_2
    ICrashConfig setCrashCallback(@d_2 ICrashCallback crashCallback);

    /**
     * Set a bunch of app extra info about crash.
     * @param extInfo the Application's simple info, e.g. UserId etc.
     * @return Config object
     */
    @d_2
    ICrashConfig setExtInfo(@d_2 Map<String, String> extInfo);

    /**
     * Add a bunch of app extra info about crash.
     * @param extInfo the Application's simple info, e.g. UserId etc.
     * @return Config object
     */
    @d_2
    ICrashConfig addExtInfo(@d_2 Map<String, String> extInfo);

    /**
     * Set GUid
     * @param gUid gUid
     * @return Config object
     */
    @d_2
    ICrashConfig setGUid(@d_2 String gUid);

    /**
     * Set app id
     * @param appId app id
     * @return Config object
     */
    @d_2
    ICrashConfig setAppId(@d_2 String appId);

    /**
     * Set version
     * @param version version
     * @return Config object
     */
    @d_2
    ICrashConfig setVersion(@d_2 String version);

    /**
     * Set user log list
     * @param userLogList user log list
     * @return Config object
     */
    @d_2
    ICrashConfig setUserLogList(@d_2 List<String> userLogList);

    /**
     * Set dynamic ext info
     * @param extInfoMap Ext info map
     * @return Config object
     */
    @d_2
    ICrashConfig setDynamicExtInfo(@d_2 Map<String, String> extInfoMap);

    /**
     * Set main thread check interval
     * @param threadCheckInterval the check interval
     * @return Config object
     */
    @d_2
    ICrashConfig setMainTheadCheckInterval(long threadCheckInterval);

}
