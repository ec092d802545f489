/*
 * Base for permission prompts that hold granted and denied callbacks and act as an ActionListener.
 * When onAction fires, it waits 100 ms on the main handler, asks the subclass allGranted(), and
 * calls exactly one of the two callbacks with Unit. tryDisplayDialog checks whether an
 * overlay-type Dialog can be shown in a context. It builds the dialog, sets its window type, shows
 * it and dismisses it at once, and returns false only when show throws.
 */
package app.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import app.R;
import app.log.Logger;
import app.permission.callback.ResultCallback;
import app.permission.event.ActionListener;
import app.permission.request.CallbackRequest;
import app.permission.request.RequestMarker;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.util.permissions.helper.PermissionHelper;

/**
 * Desc: 权限请求提示框基类
 *
 * @see android.app.Dialog
 * @see FragmentPermissionDialog
 */
public abstract class BasePermissionDialog extends CallbackRequest<Unit> implements RequestMarker, ActionListener {

    /**
     * Log tag used when the display check fails.
     */
    public String tag;

    /**
     * 权限请求提示框事件回调
     */
    @Override
    public void onAction() {
        // allGranted() is evaluated inside the delayed task, on the main handler's thread, not at
        // the moment onAction is called.
        PermissionHelper.Companion.getMainHandler().postDelayed(() -> {
            if (allGranted()) {
                @Nullable
                ResultCallback<Unit> callback = this.getGrantedCallback();
                if (callback != null) {
                    callback.onResult(Unit.INSTANCE);
                }
            } else {
                @Nullable
                ResultCallback<Unit> callback = this.getDeniedCallback();
                if (callback != null) {
                    callback.onResult(Unit.INSTANCE);
                }
            }
        }, 100);
    }

    /**
     * 权限描述提示对话框是否全部同意授权
     */
    protected abstract boolean allGranted();

    /**
     * 尝试使用 Dialog 试图显示该权限请求提示框
     */
    public final boolean tryDisplayDialog(@NotNull Context context) {
        Dialog dialog = new Dialog(context, R.style.Permission_Dialog);

        // TYPE_APPLICATION_OVERLAY is used from API 26 onward; older releases use
        // TYPE_SYSTEM_ALERT.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        Window window = dialog.getWindow();
        window.setType(windowType);
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.error(tag, "tryDisplayDialog ", e);
            return false;
        } finally {
            // Runs on both the success and the exception path, so the check never leaves the
            // dialog on screen; the result depends only on whether show threw.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        return true;
    }

}
