package tv.athena.crash.api;

import e.t;

import i.b.b.d_2;

/**
 * The crash service
 */
@t
public interface ICrashService {
    /**
     * Start crash-catcher
     * @param version your Application's version
     */
    void start(@d_2 String appId, @d_2 String version);

    /**
     * Get config object
     * @return config object
     */
    @d_2
    ICrashConfig config();
    /**
     * Crash frequency checking
     */
    boolean crashFrequencyCheck();
}
