package app.text;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

public final class TextKt {
    static {
        new TextKt();
    }

    /**
     * Returns `true` if this string is null, empty or consists solely of characters up to ' '.
     */
    @JvmStatic
    public static final boolean isBlank(@Nullable String text) {
        // With "  a ", start stops at 2 and end at 2, leaving "a", so the result is false. With "
        // " or "", start passes end, leaving an empty sequence, so the result is true.
        if (text != null) {
            // Trim characters up to ' ' from both ends.
            int end = text.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
                // After the first non-space is found, only the end index is tested.
                boolean isSpace = text.charAt(startFound ? end : start) <= ' ';
                if (!startFound) {
                    if (!isSpace) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else {
                    if (!isSpace) {
                        break;
                    }
                    end--;
                }
            }
            if (text.subSequence(start, end + 1).toString().length() != 0) {
                return false;
            }
        }
        return true;
    }
}
