/*
 * Static holder for remote configuration: values are read from the ConfigMgr in configMgr, which
 * must be assigned before any getter runs, and per-key callbacks are kept in listeners.
 * addListener registers callbacks and onRefreshConfigEvent dispatches to them, and both hold the
 * AppConfig.class lock, so registration cannot interleave with dispatch. On a change event, the
 * callbacks of each registered key that the event reports as changed for refreshKey are called
 * with that key's current string value.
 */
package app.config;

import app.annotations.RuntimeMethodAnnotation;
import app.config.event.ConfigChangeCallback;
import app.config.event.ConfigChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import tv.athena.config.manager.ConfigMgr;
import tv.athena.klog.api.KLog;

public final class AppConfig {
    public static ConfigMgr configMgr;
    public static Map<String, List<ConfigChangeCallback>> listeners = new ConcurrentHashMap<>();
    @NotNull
    public static String refreshKey = "";
    public static final AppConfig INSTANCE = new AppConfig();

    @NotNull
    public final String getRefreshKey() {
        return refreshKey;
    }

    @NotNull
    public final String getString(@NotNull String key, @NotNull String defVal) {
        // A missing key yields null and falls back to defVal; a stored value that is not a String
        // makes the cast throw ClassCastException.
        String value = (String) configMgr.getConfigs().get(key);
        return value != null ? value : defVal;
    }

    public final long getLong(@NotNull String key, long defVal) {
        long value;
        try {
            // An absent key gives "", which fails parsing, so defVal is returned; e.g. "42" gives
            // 42, while "4.2" or "abc" also give defVal.
            value = Long.parseLong(getString(key, ""));
        } catch (Throwable ignored) {
            value = defVal;
        }
        return value;
    }

    @RuntimeMethodAnnotation
    public final void onRefreshConfigEvent(@NotNull ConfigChangedEvent changedEvent) {
        KLog.d("AppConfig", "onRefreshConfigEvent");
        synchronized (AppConfig.class) {
            for (String key : listeners.keySet()) {
                if (changedEvent.isChanged(refreshKey, key)) {
                    List<ConfigChangeCallback> list = listeners.get(key);
                    if (list != null) {
                        for (ConfigChangeCallback callback : list) {
                            callback.onConfigChanged(INSTANCE.getString(key, ""));
                        }
                    }
                }
            }
        }
    }

    public final void addListener(@NotNull String key, @NotNull ConfigChangeCallback callBack) {
        synchronized (AppConfig.class) {
            if (listeners.get(key) == null) {
                ArrayList<ConfigChangeCallback> callbacks = new ArrayList<>();
                callbacks.add(callBack);
                listeners.put(key, callbacks);
            } else {
                List<ConfigChangeCallback> list = listeners.get(key);
                if (list != null) {
                    // Duplicates are not filtered, so a callback added twice is invoked twice per
                    // change.
                    list.add(callBack);
                }
            }
        }
    }
}
