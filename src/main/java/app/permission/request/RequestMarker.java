package app.permission.request;

/**
 * Desc: 请求权限标志类型
 *
 * @see CallbackRequest
 */
public interface RequestMarker { }
