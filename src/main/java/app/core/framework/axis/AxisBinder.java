package app.core.framework.axis;

/**
 * Generated as {@code <Interface>$$AxisBinder}: builds the implementation of a service interface.
 */
public interface AxisBinder<T> {
    T buildAxisPoint(Class<T> tClass);
}
