/*
 * Thin wrapper over a SharedPreferences that stores every value as a string. Booleans are written
 * as their string form through putString and parsed back on read. A missing or empty value returns
 * the caller's default. Writes use apply, so they are saved to disk in the background.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePrefs {
    @NotNull
    public final SharedPreferences prefs;

    public final boolean getBoolean(@NotNull String key, boolean defaultValue) {
        String value = this.getString(key);
        // Covers both a missing key (null) and a stored empty string.
        if (TextUtils.isEmpty(value)) return defaultValue;

        try {
            // Boolean.parseBoolean does not throw; any text other than a case-insensitive "true"
            // gives false, so "yes" returns false, not the default.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            Logger.error("YSharedPref", "failed to parse boolean value for key %s, %s", e, key);
            return defaultValue;
        }

    }

    public final void putBoolean(@NotNull String key, boolean value) {
        this.putString(key, String.valueOf(value));
    }

    public final void putString(@NotNull String key, @NotNull String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    @Nullable
    public final String getString(@NotNull String key) {
        return this.prefs.getString(key, null);
    }

    public BasePrefs(@NotNull SharedPreferences preferences) {
        this.prefs = preferences;
    }
}
