package app.config.event;

import java.util.List;

/**
 * Posted when a config refresh changed or removed keys of bssCode.
 */
public final class ConfigChangedEvent {
    public final String bssCode;
    public final List<String> changedKeys;

    public ConfigChangedEvent(String bssCode, List<String> changedKeys) {
        this.bssCode = bssCode;
        this.changedKeys = changedKeys;
    }

    public boolean isChanged(String bssCode, String key) {
        return this.bssCode.equals(bssCode) && changedKeys.contains(key);
    }
}
