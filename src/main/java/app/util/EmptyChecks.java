/*
 * Tells whether text is null or has no characters.
 */
package app.util;

public final class EmptyChecks {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
