package app.executor;

import f.b.a.x1;

/**
 * Its setup runs once, when this class is first initialized.
 */
public final class ThreadPoolInitializer {
    static {
        // Pool size is twice the number of available processors.
        x1.a(Runtime.getRuntime().availableProcessors() * 2, "bg", null, 4, null);
    }
}
