package lib.sly.core.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import tv.athena.klog.api.KLog;

/**
 * The app's message bus. register finds the subscriber's generated {@code <Class>$$SlyBinder};
 * post hands each event to the binders whose messages() list its class.
 */
public final class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();
    /**
     * Subscribers are held weakly, as their binders hold them: a collected subscriber drops out.
     */
    private static final Map<Object, MessageHandler> handlers = new WeakHashMap<>();

    public interface MessageHandler {
        ArrayList<MessageEntry> messages();

        void handlerMessage(Message message);
    }

    public static final class MessageEntry {
        public final Class<?> messageClass;
        public final boolean mainThread;
        public final boolean sticky;
        public final long delay;

        public MessageEntry(Class<?> messageClass, boolean mainThread, boolean sticky, long delay) {
            this.messageClass = messageClass;
            this.mainThread = mainThread;
            this.sticky = sticky;
            this.delay = delay;
        }
    }

    /**
     * A class without a binder subscribes to nothing.
     */
    public static void register(Object target) {
        Class<?> targetClass = target.getClass();
        try {
            Class<?> binder = Class.forName(targetClass.getName() + "$$SlyBinder", true, targetClass.getClassLoader());
            MessageHandler handler = (MessageHandler) binder.getConstructor(targetClass, MessageDispatcher.class)
                    .newInstance(target, INSTANCE);
            synchronized (handlers) {
                handlers.put(target, handler);
            }
        } catch (ReflectiveOperationException e) {
            KLog.d(TAG, "no binder for %s", targetClass.getName());
        }
    }

    public static void unregister(Object target) {
        synchronized (handlers) {
            handlers.remove(target);
        }
    }

    public static void post(Object event) {
        List<MessageHandler> targets;
        synchronized (handlers) {
            targets = new ArrayList<>(handlers.values());
        }
        for (MessageHandler handler : targets) {
            for (MessageEntry entry : handler.messages()) {
                if (entry.messageClass.isInstance(event)) {
                    deliver(handler, entry.mainThread, event);
                }
            }
        }
    }

    /**
     * Main-thread entries posted from another thread are queued on the main looper; a binder
     * unregistered before its turn gets nothing.
     */
    private static void deliver(MessageHandler handler, boolean mainThread, Object event) {
        Runnable delivery = () -> {
            synchronized (handlers) {
                if (!handlers.containsValue(handler)) {
                    return;
                }
            }
            Message message = Message.obtain();
            message.obj = event;
            handler.handlerMessage(message);
        };
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(delivery);
        } else {
            delivery.run();
        }
    }
}
