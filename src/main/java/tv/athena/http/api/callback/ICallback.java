package tv.athena.http.api.callback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;

/**
 * Outcome of an enqueued request, called on a background thread.
 */
public interface ICallback<T> {

    void onResponse(@NotNull IResponse<T> response);

    void onFailure(@NotNull IRequest<T> request, @Nullable Throwable error);
}
