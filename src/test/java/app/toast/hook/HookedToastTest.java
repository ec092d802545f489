package app.toast.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HookedToastTest {
    static class Sub extends HookedToast {
    }

    @Test
    public void replaceFieldSetsInheritedFieldAndRefusesMissingOne() throws Exception {
        // Toast(null) throws (NPE on context), so the instance is made without running a constructor.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        HookedToast toast = (HookedToast) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Sub.class);
        assertTrue(toast.replaceField(toast, "tag", "T"));
        assertEquals("T", toast.tag);
        assertFalse(toast.replaceField(toast, "missing", "T"));
    }
}
