package app.executor;

import kotlinx.coroutines.ThreadPoolDispatcherKt;

/**
 * Its setup runs once, when this class is first initialized.
 */
public final class ThreadPoolInitializer {
    static {
        // Pool size is twice the number of available processors.
        ThreadPoolDispatcherKt.newFixedThreadPoolContext(Runtime.getRuntime().availableProcessors() * 2, "bg");
    }
}
