package app.permission.request;

/**
 * <p>
 * Desc: 请求权限类型
 * </p>
 *
 */
public interface RequestType<T> {
}
