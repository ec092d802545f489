/*
 * Permission prompt that counts as granted when an overlay dialog can be shown over hostActivity.
 */
package app.permission.dialog;

import androidx.fragment.app.FragmentActivity;

/**
 * Desc: 权限描述说明提示对话框
 *
 */
public final class FragmentPermissionDialog extends BasePermissionDialog {

    public FragmentActivity hostActivity;

    @Override
    protected boolean allGranted() {
        return tryDisplayDialog(hostActivity);
    }
}
