/*
 * Generic single-method callback that receives one result value of type T.
 */
package app.permission.callback;

/**
 * Desc: 请求权限结果回调
 *
 */
public interface ResultCallback<T> {
    void onResult(T t);
}
