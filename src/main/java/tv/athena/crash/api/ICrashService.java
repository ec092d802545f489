package tv.athena.crash.api;


import org.jetbrains.annotations.NotNull;

/**
 * The crash service
 */
public interface ICrashService {
    /**
     * Start crash-catcher
     * @param version your Application's version
     */
    void start(@NotNull String appId, @NotNull String version);

    /**
     * Get config object
     * @return config object
     */
    @NotNull
    ICrashConfig config();
    /**
     * Crash frequency checking
     */
    boolean crashFrequencyCheck();
}
