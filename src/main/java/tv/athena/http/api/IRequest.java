package tv.athena.http.api;

import e.t;

import i.b.b.d_2;
import i.b.b.e_2;

import java.util.Map;

import tv.athena.http.api.callback.ICallback;

/**
 * <p>
 * Api Http/https Request
 */
@t
public interface IRequest<T> {

    /**
     * Executed to send request data on the current thread.
     *
     * @return response. May be null.
     */
    @e_2
    IResponse<T> execute();

    /**
     * Set the URL target of this request.
     */
    @d_2
    IRequest<T> setUrl(@d_2 String url);

    /**
     * Add an HTTP key-value param.
     *
     * @return request
     */
    @d_2
    IRequest<T> addHttpParam(@d_2 String key, @e_2 String value);

    /**
     * Add multiple HTTP key-value param.
     *
     * @return request
     */
    @d_2
    IRequest<T> addHttpParams(@e_2 Map<String, String> params);

    /**
     * Cancels this request.
     */
    boolean cancel();

    /**
     * @return The Http Method of this request
     */
    @d_2
    String getMethod();

    /**
     * Set the Http Method of this request.
     */
    @d_2
    IRequest<T> setMethod(@d_2 String method);

    /**
     * @return The url of this request
     */
    @e_2
    String getUrl();

    /**
     * Add an HTTP header key-value pair.
     */
    @d_2
    IRequest<T> addHeader(@d_2 String key, @e_2 String value);

    /**
     * Add multiple  HTTP header key-value pair.
     */
    @d_2
    IRequest<T> addHeaders(@e_2 Map<String, String> header);

    /**
     * @return headers of this request
     */
    @e_2
    Map<String, String> getHeaders();

    /**
     * @return the value of header key.
     */
    @e_2
    String getHeader(@d_2 String key);

    /**
     * @return http params of this request
     */
    @e_2
    Map<String, String> getHttpParams();

    /**
     * @return the value of http param key.
     */
    @e_2
    String getHttpParam(@d_2 String key);

    /**
     * @return Whether this request has been canceled or not
     */
    boolean isCanceled();

    /**
     * Enqueue a request to be send asynchronous.
     */
    void enqueue(@d_2 ICallback<T> callback);

    /**
     * Set the body of this request.
     *
     * @param body the request body
     */
    void setBody(@d_2 Object body);
}
