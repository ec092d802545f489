package app.permission.event;

/**
 * Desc: 事件标记
 *
 * @see ActionListener
 */
public interface ActionMarker { }
