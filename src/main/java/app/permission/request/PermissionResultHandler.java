/*
 * Turns a system permission result into one of two list callbacks. onPermissionsResult posts
 * dispatch to the main handler after 100 ms. deliverResults then collects the denied permissions.
 * If there are none, the granted callback receives every requested permission; otherwise the
 * denied callback receives only the denied ones.
 */
package app.permission.request;

import android.content.pm.PackageManager;

import app.permission.callback.ResultCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.athena.util.permissions.helper.PermissionHelper;

/**
 * Desc: 系统请求授权结果回调处理者
 *
 */
public final class PermissionResultHandler extends CallbackRequest<List<? extends String>> implements RequestMarker, PermissionResultListener {

    /**
     * Only PERMISSION_DENIED counts as denied. Every other code is treated as granted.
     */
    public final void deliverResults(String[] permissions, int[] grantResults) {
        List deniedPermissions = new ArrayList();
        // permissions is indexed in parallel with grantResults. Example: [CAMERA, RECORD_AUDIO]
        // with codes [0, -1] gives a denied list of [RECORD_AUDIO], which goes to the denied
        // callback.
        for(int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // An empty grantResults array leaves the denied list empty, so it takes the granted path.
        if (deniedPermissions.isEmpty()) {
            @Nullable
            ResultCallback callback = this.getGrantedCallback();
            if (callback != null) {
                // The callback receives a fixed-size list backed by a copy, so later changes to
                // the caller's array do not reach it.
                List permList = Arrays.asList(Arrays.copyOf(permissions, permissions.length));
                callback.onResult(permList);
            }
        } else {
            @Nullable
            ResultCallback callback = this.getDeniedCallback();
            if (callback != null) {
                callback.onResult(deniedPermissions);
            }
        }
    }

    public final static void dispatchResult(PermissionResultHandler handler, @NotNull String[] permissions, @NotNull int[] grantResults) {
        handler.deliverResults(permissions, grantResults);
    }

    @Override
    public void onPermissionsResult(@NotNull String[] permissions, @NotNull int[] grantResults) {
        PermissionHelper.Companion.getMainHandler().postDelayed(() -> {
            dispatchResult(PermissionResultHandler.this, permissions, grantResults);
        }, 100);
    }
}
