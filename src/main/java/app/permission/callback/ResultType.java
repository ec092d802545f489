package app.permission.callback;

/**
 * Desc: 授权结果回调类型
 *
 * @see ResultCallback
 */
public interface ResultType<T> {
}
