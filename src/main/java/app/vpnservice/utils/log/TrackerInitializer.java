package app.vpnservice.utils.log;

import android.content.Context;

import platform.base.util.ProcessInfo;

import tv.athena.klog.api.KLog;

/**
 * EventTracker records into the log files, so starting the tracker opens them for this process.
 */
public final class TrackerInitializer {
    public static void init(Context context) {
        KLog.i("TrackerInitializer", "tracker started in %s", ProcessInfo.instance.currentProcessName());
    }
}
