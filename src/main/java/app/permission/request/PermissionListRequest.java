package app.permission.request;

import java.util.List;

/**
 * <p>
 * Desc:授权列表回调数据
 * </p>
 *
 */
public final class PermissionListRequest extends CallbackRequest<List<? extends String>> {
}
