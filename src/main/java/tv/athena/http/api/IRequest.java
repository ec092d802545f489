package tv.athena.http.api;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

import tv.athena.http.api.callback.ICallback;

/**
 * <p>
 * Api Http/https Request
 */
public interface IRequest<T> {

    /**
     * Executed to send request data on the current thread.
     *
     * @return response. May be null.
     */
    @Nullable
    IResponse<T> execute();

    /**
     * Set the URL target of this request.
     */
    @NotNull
    IRequest<T> setUrl(@NotNull String url);

    /**
     * Add an HTTP key-value param.
     *
     * @return request
     */
    @NotNull
    IRequest<T> addHttpParam(@NotNull String key, @Nullable String value);

    /**
     * Add multiple HTTP key-value param.
     *
     * @return request
     */
    @NotNull
    IRequest<T> addHttpParams(@Nullable Map<String, String> params);

    /**
     * Cancels this request.
     */
    boolean cancel();

    /**
     * @return The Http Method of this request
     */
    @NotNull
    String getMethod();

    /**
     * Set the Http Method of this request.
     */
    @NotNull
    IRequest<T> setMethod(@NotNull String method);

    /**
     * @return The url of this request
     */
    @Nullable
    String getUrl();

    /**
     * Add an HTTP header key-value pair.
     */
    @NotNull
    IRequest<T> addHeader(@NotNull String key, @Nullable String value);

    /**
     * Add multiple  HTTP header key-value pair.
     */
    @NotNull
    IRequest<T> addHeaders(@Nullable Map<String, String> header);

    /**
     * @return headers of this request
     */
    @Nullable
    Map<String, String> getHeaders();

    /**
     * @return the value of header key.
     */
    @Nullable
    String getHeader(@NotNull String key);

    /**
     * @return http params of this request
     */
    @Nullable
    Map<String, String> getHttpParams();

    /**
     * @return the value of http param key.
     */
    @Nullable
    String getHttpParam(@NotNull String key);

    /**
     * @return Whether this request has been canceled or not
     */
    boolean isCanceled();

    /**
     * Enqueue a request to be send asynchronous.
     */
    void enqueue(@NotNull ICallback<T> callback);

    /**
     * Set the body of this request.
     *
     * @param body the request body
     */
    void setBody(@NotNull Object body);
}
