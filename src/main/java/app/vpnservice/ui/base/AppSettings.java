/*
 * A single process-wide instance backed by a private preferences file named AppSettings, holding
 * only the rate-test switch that RateStore reads. init must run before either accessor, because
 * prefs stays null until then.
 */
package app.vpnservice.ui.base;

import android.content.Context;

import app.prefs.AppPreferences;

/**
 * App-wide settings kept in their own preferences file; init runs from VPNApplication.onCreate.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private static final String KEY_RATE_TEST = "rate_test";

    private AppPreferences prefs;

    public static AppSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = new AppPreferences(context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE));
    }

    public boolean isRateTestEnabled() {
        return prefs.getBoolean(KEY_RATE_TEST, false);
    }

    public void setRateTestEnabled(boolean enabled) {
        prefs.putBoolean(KEY_RATE_TEST, enabled);
    }
}
