/*
 * Turns a count of seconds into an hh:mm:ss clock string.
 */
package app.vpnservice.util;

import java.util.Locale;

public final class TimeFormatter {
    /**
     * 3725 gives "01:02:05".
     */
    public static String format(int seconds) {
        // Hours do not wrap at 24, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
