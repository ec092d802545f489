/*
 * Single no-argument callback; PermissionFragment calls it when an activity result arrives.
 */
package app.permission.event;

/**
 * Desc: 事件回调监听器
 *
 */
public interface ActionListener {
    void onAction();
}
