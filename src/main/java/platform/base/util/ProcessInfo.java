package platform.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.util.AppContextHolder;

public final class ProcessInfo {
    public static final ProcessInfo instance = new ProcessInfo();

    private String processName;

    /**
     * The name of this process as the system lists it, or null when it is not listed.
     */
    public synchronized String currentProcessName() {
        if (processName == null) {
            ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    processName = info.processName;
                }
            }
        }
        return processName;
    }
}
