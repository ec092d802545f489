/*
 * A Toast subclass that, when shown on API 25, uses reflection to read its own mTN object and that
 * object's mHandler, then sets the handler's mCallback to a HookCallback wrapping the same
 * handler, so exceptions thrown while handling messages are printed instead of propagating.
 * findField walks up the class hierarchy, getFieldValue pairs it with readField, and replaceField
 * writes the new value. Reflective failures are printed or logged, and show() goes on to
 * super.show() whether or not the hook succeeded.
 */
package app.toast.hook;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Toast that, on API 25, replaces the callback of its TN handler so that
 * exceptions thrown while handling messages are caught.
 */
public class HookedToast extends Toast {

    // The hook is only applied on API 25.
    public static final class VersionCheck {
        public final boolean isSdkVersion25() {
            return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
        }
    }

    /**
     * Shared check used by show(); the hook runs only when the SDK level equals N_MR1.
     */
    public static final VersionCheck Companion = new VersionCheck();

    /**
     * Used only as the log tag when hooking fails; nothing here assigns it, so it stays null
     * unless a caller sets it.
     */
    public String tag;

    protected HookedToast(Context context) {
        super(context);
    }

    // Forwards messages to the original handler and swallows whatever it throws.
    public final class HookCallback implements Handler.Callback {
        public final Handler handler;

        public HookCallback(@NotNull Handler mHandler) {
            Intrinsics.checkNotNullParameter(mHandler, "mHandler");
            this.handler = mHandler;
        }

        @Override
        public boolean handleMessage(@NotNull Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            try {
                // Calls the wrapped handler's handleMessage directly rather than dispatchMessage,
                // so this callback is not entered again for the same message.
                this.handler.handleMessage(msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Returning true makes Handler.dispatchMessage treat the message as consumed, so the
            // handler does not run its own handleMessage a second time.
            return true;
        }
    }

    public final boolean replaceField(Object instance, String fieldName, Object newValue) {
        final Field field = this.findField(instance, fieldName);
        if (field != null) {
            try {
                if (Modifier.isFinal(field.getModifiers())) {
                    // Clear the FINAL flag through the runtime's accessFlags field.
                    final Field modifiersField = Field.class.getDeclaredField("accessFlags");
                    modifiersField.setAccessible(true);
                    // Clears only the FINAL bit; for example, private final 0x12 becomes 0x02.
                    modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                }
                if (!field.isAccessible())
                    field.setAccessible(true);

                field.set(instance, newValue);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when findField found nothing or a reflective step threw; the caller gets false
        // in both cases.
        return false;
    }

    public final Object readField(Object instance, Field field) {
        if (field != null) {
            try {
                if (!field.isAccessible())
                    field.setAccessible(true);

                return field.get(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null can mean a null field, a failed read or a stored null, and callers cannot tell
        // these apart.
        return null;
    }

    public final Object getFieldValue(Object instance, String fieldName) {
        final Field field = this.findField(instance, fieldName);
        return this.readField(instance, field);
    }

    // Looks the field up in the class and its superclasses, stopping at Object.
    public final Field findField(Object instance, String fieldName) {
        Class<?> clazz = instance.getClass();
        // Each failed lookup moves up one superclass; if nothing below Object declares the name,
        // the result is null.
        while (!Intrinsics.areEqual(clazz, Object.class)) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
                Intrinsics.checkNotNullExpressionValue(clazz, "superClass.getSuperclass()");
            }
        }
        return null;
    }

    public final void hookToast() {
        try {
            Object mTN = this.getFieldValue(this, "mTN");
            if (mTN != null) {
                Object mHandler = this.getFieldValue(mTN, "mHandler");
                // A missing handler, a non-Handler value or a failed write all log the same error,
                // while a null mTN exits without logging.
                if (!(mHandler instanceof Handler) || !this.replaceField(mHandler, "mCallback", new HookCallback((Handler) mHandler)))
                    Log.e(this.tag, "tryToHook Toast error.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void show() {
        // Runs on every show; a repeat call installs a fresh HookCallback around the same Handler
        // instead of nesting wrappers.
        if (Companion.isSdkVersion25())
            hookToast();

        super.show();
    }
}
