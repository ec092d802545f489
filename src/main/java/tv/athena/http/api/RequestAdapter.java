package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Calls request adapter.
 */
public interface RequestAdapter<R, T> {

    /**
     * Returns the value type that this adapter uses when executing request of the underlying
     * Http service.
     */
    @NotNull
    Type responseType();

    /**
     * Returns an instance of Calls adapted to the specified {@code calls}.
     */
    T adapt(@NotNull IRequest<R> calls);

    /**
     * Creates {@link RequestAdapter} instances based on a return type and service.
     */
    abstract class Factory {

        /**
         * Returns a call adapter for interface methods that return {@code returnType}, or null if it
         * cannot be handled by this factory.
         */
        @Nullable
        public abstract RequestAdapter<?, ?> get(@NotNull Type returnType, @NotNull Annotation[] annotations, @NotNull IHttpService service);

    }
}
