package app.task;

import f.b.a.b1;

import org.jetbrains.annotations.Nullable;

/**
 * Has no fields or methods beyond its two constructors.
 */
public final class TaskHolder {

    public TaskHolder() {
    }

    public TaskHolder(@Nullable b1 scope) {
        this();
    }
}
