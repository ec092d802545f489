/*
 * Checks that DelayedActionListener fires its callback once, 100 ms after onAction, and uses a
 * callback assigned during that delay.
 */
package app.permission.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelayedActionListenerTest {

    @Test
    public void callbackSetWithinTheDelayIsCalledAfterIt() {
        List<Object> calls = new ArrayList<>();
        DelayedActionListener listener = new DelayedActionListener();
        listener.onAction();
        // Assigned after onAction, so the callback must be read when the delayed run happens, not
        // when it is scheduled.
        listener.callback = calls::add;
        // At 99 ms nothing has run. One more millisecond reaches 100 ms, and the callback runs
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(0, calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, calls.size());
    }
}
