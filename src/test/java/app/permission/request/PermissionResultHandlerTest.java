/*
 * Checks that PermissionResultHandler treats only -1 as a denial and delivers its callbacks later
 * on the main looper, not during onPermissionsResult.
 */
package app.permission.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionResultHandlerTest {

    @Test
    public void onlyMinusOneCountsAsDenied() {
        List<String> calls = new ArrayList<>();
        PermissionResultHandler handler = new PermissionResultHandler();
        handler.grantedCallback = granted -> calls.add("granted " + granted);
        handler.deniedCallback = denied -> calls.add("denied " + denied);
        String[] perms = {"A", "B"};

        // A is 0 and B is -1, so this result is a denial of B alone.
        handler.onPermissionsResult(perms, new int[]{0, -1});
        // 5 is not -1, so this result counts both A and B as granted.
        handler.onPermissionsResult(perms, new int[]{0, 5});
        // Nothing is delivered synchronously. Both results wait on the main looper.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Delivered in the order the results came in: the denial of B first, then the grant of
        // both.
        assertEquals(List.of("denied [B]", "granted [A, B]"), calls);
    }
}
