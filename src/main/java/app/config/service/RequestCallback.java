/*
 * Adapts the HTTP callback interface to two Kotlin functions. A response with a result goes to
 * onResponse, and a response with a null result becomes an Exception passed to onError. A
 * transport failure passes its error, possibly null, to onError. When onError is null, both error
 * cases are dropped silently.
 */
package app.config.service;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.config.manager.data.ConfigResponse;
import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;
import tv.athena.http.api.callback.ICallback;

public final class RequestCallback implements ICallback<ConfigResponse> {
    public final Function1 onError;
    public final Function1 onResponse;

    /**
     * The error handler comes first and the success handler second.
     */
    public RequestCallback(Function1 onError, Function1 onResponse) {
        this.onError = onError;
        this.onResponse = onResponse;
    }

    @Override
    public void onResponse(@NotNull IResponse<ConfigResponse> response) {
        ConfigResponse result = response.getResult();
        if (result == null) {
            Function1 errorCallback = this.onError;
            if (errorCallback != null) {
                errorCallback.invoke(new Exception("ConfigResponse is null"));
            }
        } else {
            this.onResponse.invoke(result);
        }
    }

    @Override
    public void onFailure(@NotNull IRequest<ConfigResponse> request, @Nullable Throwable error) {
        Function1 errorCallback = this.onError;
        if (errorCallback != null) {
            errorCallback.invoke(error);
        }
    }
}
