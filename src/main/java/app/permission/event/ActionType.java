package app.permission.event;

/**
 * Desc: 事件类型
 *
 * @see ActionListener
 */
public interface ActionType {
}
