package app.config.event;

/**
 * Told the new value of the config key it was added for.
 */
public interface ConfigChangeCallback {

    void onConfigChanged(String value);
}
