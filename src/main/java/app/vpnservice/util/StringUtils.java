/*
 * True for null or a zero-length string; whitespace-only text counts as non-empty.
 */
package app.vpnservice.util;

public final class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
