/*
 * Base that holds a pair of optional callbacks for one request, one for the granted outcome and
 * one for the denied outcome, both typed by the result T. Either may stay null, and subclasses
 * check for null before calling.
 */
package app.permission.request;

import app.permission.callback.ResultCallback;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Desc: 请求权限 回调对象
 * </p>
 *
 * @see ResultCallback
 */
public abstract class CallbackRequest<T> implements RequestType<T> {
    @Nullable
    public ResultCallback<T> grantedCallback;
    @Nullable
    public ResultCallback<T> deniedCallback;

    @Nullable
    public final ResultCallback<T> getDeniedCallback() {
        return deniedCallback;
    }

    @Nullable
    public final ResultCallback<T> getGrantedCallback() {
        return grantedCallback;
    }
}
