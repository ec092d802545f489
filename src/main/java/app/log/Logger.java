package app.log;

import java.util.Arrays;

import tv.athena.klog.api.KLog;

/**
 * Older logging entry points, passed on to KLog.
 */
public final class Logger {
    public static void i(String tag, String message) {
        KLog.i(tag, message);
    }

    public static void w(String tag, String message) {
        KLog.w(tag, message);
    }

    public static void debug(String tag, String format, Object... args) {
        KLog.d(tag, format, args);
    }

    /**
     * The throwable follows args as the last format argument, and its stack trace follows the
     * message.
     */
    public static void error(String tag, String format, Throwable t, Object... args) {
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = t;
        KLog.e(tag, String.format(format, all), t);
    }
}
