/*
 * Static factory that wraps a function taking a CoroutineScope into a new CoroutinesTask, which
 * produces that function's result type.
 */
package app.task;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import tv.athena.util.taskexecutor.CoroutinesTask;

/**
 * @see CoroutinesTask
 */
public final class TaskFactory {
    @NotNull
    public final static <T> CoroutinesTask<T> newCoroutinesTask(@NotNull Function1<? super CoroutineScope, ? extends T> heavyFunction) {
        return new CoroutinesTask<>(heavyFunction);
    }
}
