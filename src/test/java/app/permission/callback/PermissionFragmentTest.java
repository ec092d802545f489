/*
 * Checks that PermissionFragment sends each result only to the listener stored under its request
 * code, only when that listener has the matching type, and removes the entry after the first
 * result.
 */
package app.permission.callback;

import static org.junit.Assert.assertEquals;

import app.permission.event.ActionListener;
import app.permission.request.PermissionResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    @Test
    public void resultsGoToTheListenerOfTheirCodeOnce() {
        List<String> calls = new ArrayList<>();
        PermissionFragment fragment = new PermissionFragment();
        fragment.requestCallbacks.put(1, (PermissionResultListener) (p, r) -> calls.add("perm " + p[0]));
        fragment.requestCallbacks.put(2, (ActionListener) () -> calls.add("action"));
        // An ActionListener stored under a code that receives a permission result. It must not be
        // called.
        fragment.requestCallbacks.put(3, (ActionListener) () -> calls.add("wrong type"));

        String[] perms = {"CAMERA"};
        fragment.onRequestPermissionsResult(1, perms, new int[]{0});
        // The second result for code 1 finds no entry, because the first result removed it.
        fragment.onRequestPermissionsResult(1, perms, new int[]{0});
        fragment.onActivityResult(2, 0, null);
        fragment.onRequestPermissionsResult(3, perms, new int[]{0});

        assertEquals(List.of("perm CAMERA", "action"), calls);
        // All three entries are gone, including the one whose type did not match.
        assertEquals(0, fragment.requestCallbacks.size());
    }
}
