/*
 * Member-less holder class that can be built with or without a coroutine dispatcher argument.
 */
package app.task;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.Nullable;

public final class TaskHolder {

    public TaskHolder() {
    }

    public TaskHolder(@Nullable CoroutineDispatcher scope) {
        this();
    }
}
