package tv.athena.http.api;

import org.jetbrains.annotations.NotNull;

/**
 * Makes working instances of annotated service interfaces whose methods return IRequest.
 */
public interface IHttpService {

    @NotNull
    <T> T create(@NotNull Class<T> service);
}
