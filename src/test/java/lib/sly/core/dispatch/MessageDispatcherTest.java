/*
 * Checks that MessageDispatcher delivers a posted object to a registered target's handler only if
 * the handler lists that object's type. The test supplies Target$$SlyBinder as the handler for
 * Target. Delivery must wait for the main looper even when the post comes from another thread, and
 * it must stop once the target is unregistered.
 */
package lib.sly.core.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    public static class Target {
        final List<String> received = new ArrayList<>();
    }

    /**
     * Lists String as its only entry, and handlerMessage tags each message with the thread it runs
     * on; the dispatcher argument is unused.
     */
    public static class Target$$SlyBinder implements MessageDispatcher.MessageHandler {
        private final Target target;

        public Target$$SlyBinder(Target target, MessageDispatcher dispatcher) {
            this.target = target;
        }

        @Override
        public ArrayList<MessageDispatcher.MessageEntry> messages() {
            ArrayList<MessageDispatcher.MessageEntry> entries = new ArrayList<>();
            entries.add(new MessageDispatcher.MessageEntry(String.class, true, false, 0L));
            return entries;
        }

        @Override
        public void handlerMessage(Message message) {
            target.received.add(message.obj + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
    }

    @Test
    public void deliversListedEventsOnMainUntilUnregistered() throws Exception {
        Target target = new Target();
        MessageDispatcher.register(target);
        Thread poster = new Thread(() -> {
            MessageDispatcher.post("a");
            MessageDispatcher.post(1);
        });
        poster.start();
        // Joining first means both posts are done before the check, so an empty list shows
        // delivery is deferred to the looper.
        poster.join();
        assertEquals(0, target.received.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the String arrived, on the main thread; the Integer reached no handler.
        assertEquals(List.of("a@main"), target.received);

        MessageDispatcher.unregister(target);
        // After unregister, a later post reaches nothing even once the looper runs.
        MessageDispatcher.post("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a@main"), target.received);
    }
}
