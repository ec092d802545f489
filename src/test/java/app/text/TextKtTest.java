/*
 * Checks that TextKt.isBlank holds for null and whitespace-only strings and fails once any other
 * character appears.
 */
package app.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextKtTest {

    @Test
    public void blankIsNullEmptyOrOnlyControlAndSpace() {
        assertTrue(TextKt.isBlank(null));
        assertTrue(TextKt.isBlank(" \t\n"));
        assertFalse(TextKt.isBlank("  a "));
    }
}
