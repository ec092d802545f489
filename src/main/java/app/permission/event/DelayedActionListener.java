/*
 * Action listener that waits 100 ms on the main handler after being triggered, then passes Unit to
 * its callback if one is set.
 */
package app.permission.event;

import app.permission.callback.ResultCallback;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

import tv.athena.util.permissions.helper.PermissionHelper;

/**
 * Desc: 延时监听事件，延时100毫秒等待
 *
 * @see ActionListener
 * @see ActionType
 */
public final class DelayedActionListener implements ActionListener, ActionType {

    /**
     * The field is read when the delayed task runs, not when onAction is called, so a callback
     * assigned during the 100 ms delay is still used.
     */
    @Nullable
    public ResultCallback<Unit> callback;

    public final @Nullable ResultCallback<Unit> getCallback() {
        return this.callback;
    }

    /**
     * 延时监听请求权限后的回调事件，延时100毫秒
     */
    @Override
    public void onAction() {
        PermissionHelper.Companion.getMainHandler().postDelayed( () -> {
                    ResultCallback<Unit> callback = getCallback();
                    if (callback!=null)  callback.onResult(Unit.INSTANCE);
                }
        , 100);
    }
}
