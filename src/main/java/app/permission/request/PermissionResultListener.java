/*
 * Receiver for system permission results: the requested permissions and their matching grant
 * codes.
 */
package app.permission.request;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Desc: 权限结果回调监听者
 * </p>
 *
 */
public interface PermissionResultListener {
    void onPermissionsResult(@NotNull String[] permissions, @NotNull int[] grantResults);
}
