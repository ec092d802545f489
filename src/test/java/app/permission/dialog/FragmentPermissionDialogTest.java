/*
 * Makes the system refuse overlay windows through a shadow WindowManager, then checks that
 * FragmentPermissionDialog reports denial, and never grant, when its action cannot show such a
 * window.
 */
package app.permission.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentPermissionDialogTest.RefusingWindowManager.class)
public class FragmentPermissionDialogTest {

    /** The system refuses overlay windows, as it does without the overlay permission. */
    @Implements(WindowManagerImpl.class)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only overlay windows are refused. Every other window, such as the activity's own, is
            // added normally through super.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                // BadTokenException is the exception WindowManager throws when it refuses to add a
                // window.
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            super.addView(view, params);
        }
    }

    @Test
    public void refusedOverlayWindowCountsAsDenied() {
        List<String> calls = new ArrayList<>();
        FragmentPermissionDialog dialog = new FragmentPermissionDialog();
        // A created FragmentActivity gives the dialog a real host to add windows from.
        dialog.hostActivity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        dialog.grantedCallback = unit -> calls.add("granted");
        dialog.deniedCallback = unit -> calls.add("denied");

        dialog.onAction();
        // Runs whatever the dialog posted to the main looper, so the callback has fired before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Exactly one denied call, with no granted call.
        assertEquals(List.of("denied"), calls);
    }
}
