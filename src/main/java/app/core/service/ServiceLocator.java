package app.core.service;

import app.core.framework.axis.AxisBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one implementation per service interface, built by its {@code <Interface>$$AxisBinder}
 * on first use and kept. An interface without a binder gives null.
 */
public final class ServiceLocator {
    public static final ServiceLocator instance = new ServiceLocator();
    public static final ServiceLocator INSTANCE = instance;

    private final Map<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                Class<?> binder = Class.forName(serviceClass.getName() + "$$AxisBinder", true, serviceClass.getClassLoader());
                service = ((AxisBinder<T>) binder.getConstructor().newInstance()).buildAxisPoint(serviceClass);
            } catch (ReflectiveOperationException e) {
                return null;
            }
            services.put(serviceClass, service);
        }
        return (T) service;
    }

    public <T> T getService(Class<T> serviceClass) {
        return get(serviceClass);
    }
}
