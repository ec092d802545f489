package tv.athena.http.api;

import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Calls request adapter.
 */
@t
public interface RequestAdapter<R, T> {

    /**
     * Returns the value type that this adapter uses when executing request of the underlying
     * Http service.
     */
    @d_2
    Type responseType();

    /**
     * Returns an instance of Calls adapted to the specified {@code calls}.
     */
    T adapt(@d_2 IRequest<R> calls);

    /**
     * Creates {@link RequestAdapter} instances based on a return type and service.
     */
    @t
    abstract class Factory {

        /**
         * Returns a call adapter for interface methods that return {@code returnType}, or null if it
         * cannot be handled by this factory.
         */
        @e_2
        public abstract RequestAdapter<?, ?> get(@d_2 Type returnType, @d_2 Annotation[] annotations, @d_2 IHttpService service);

    }
}
