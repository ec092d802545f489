package app.vpnservice.util;

import android.os.Bundle;

import tv.athena.klog.api.KLog;

/**
 * User events, recorded in the log as the event name and its bundle.
 */
public final class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(String event, Bundle params) {
        KLog.i(TAG, "event %s %s", event, params);
    }

    public static void track(String event, Bundle params) {
        logEvent(event, params);
    }
}
