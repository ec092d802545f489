package tv.athena.klog.api;

import android.util.Log;

import app.core.service.ServiceLocator;
import app.util.AppContextHolder;

/**
 * The app's log: each line goes to logcat and, once the app context is set, through ILogService
 * to the log files. Messages are String.format patterns when args are given.
 */
public final class KLog {
    /**
     * While false, d lines are dropped. VPNApplication turns it off when it starts.
     */
    public static boolean debug = true;

    public static void d(String tag, String format, Object... args) {
        if (debug) {
            log(Log.DEBUG, tag, format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format(format, args));
    }

    public static void i(String tag, String message, Throwable t) {
        log(Log.INFO, tag, message + '\n' + Log.getStackTraceString(t));
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format(format, args));
    }

    public static void e(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(t));
    }

    private static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    private static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        if (AppContextHolder.getContext() != null) {
            ILogService service = ServiceLocator.instance.get(ILogService.class);
            if (service != null) {
                service.write(priority, tag, message);
            }
        }
    }
}
