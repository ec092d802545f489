/*
 * Has no members; its static initializer only creates a discarded instance.
 */
package app.toast.hook;

public final class ToastHooks {
    static {
        new ToastHooks();
    }
}
