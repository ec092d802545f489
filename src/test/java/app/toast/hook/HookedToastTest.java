/*
 * Checks that a HookedToast subclass can be shown like an ordinary Toast, and that replaceField
 * can set a field the subclass inherits but returns false for an unknown name.
 */
package app.toast.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HookedToastTest {
    /**
     * An empty subclass, so replaceField has to find "tag" in a superclass rather than in the
     * runtime class.
     */
    static class Sub extends HookedToast {
        Sub(Context context) {
            super(context);
        }
    }

    @Test
    public void builtToastShowsAndReplaceFieldSetsInheritedFieldAndRefusesMissingOne() {
        HookedToast toast = new Sub(RuntimeEnvironment.getApplication());
        toast.setText("hello");
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        // ShadowToast records the last shown toast, so the same object coming back shows that show
        // reached the toast system.
        assertSame(toast, ShadowToast.getLatestToast());
        assertTrue(toast.replaceField(toast, "tag", "T"));
        assertEquals("T", toast.tag);
        // An unknown field name gives false instead of an exception.
        assertFalse(toast.replaceField(toast, "missing", "T"));
    }
}
