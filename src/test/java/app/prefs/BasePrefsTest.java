/*
 * Checks that AppPreferences stores booleans as the strings "true" and "false", so a boolean read
 * parses text and falls back to the default only when the key is missing.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePrefsTest {

    @Test
    public void booleansAreStoredAsText() {
        AppPreferences prefs = AppPreferences.Companion.obtainInstance();
        prefs.putBoolean("prefs_test_flag", true);
        assertEquals("true", prefs.getString("prefs_test_flag"));
        assertTrue(prefs.getBoolean("prefs_test_flag", false));

        prefs.putString("prefs_test_flag", "yes");
        // "yes" is stored, so the default is not used. Because the text is not "true", the boolean
        // read gives false.
        assertFalse(prefs.getBoolean("prefs_test_flag", true));
        assertTrue(prefs.getBoolean("prefs_test_missing", true));
    }
}
