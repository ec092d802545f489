/*
 * Checks that ServiceLocator builds a service through a nested binder class named after the
 * interface with "$$AxisBinder" appended, hands back that same instance on later lookups, and
 * returns null for an interface with no binder.
 */
package app.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.core.framework.axis.AxisBinder;

import org.junit.Test;

public class ServiceLocatorTest {
    /**
     * Static so the binder instance created by the locator can report each build to the test.
     */
    static int builds;

    public interface Probe {
    }

    public interface Unbound {
    }

    public static final class Probe$$AxisBinder implements AxisBinder<Probe> {
        @Override
        public Probe buildAxisPoint(Class<Probe> tClass) {
            builds++;
            return new Probe() { };
        }
    }

    @Test
    public void buildsThroughItsAxisBinderOnce() {
        Probe first = ServiceLocator.instance.get(Probe.class);
        // instance and INSTANCE must lead to the same cached object, and the binder must have been
        // used only once.
        assertSame(first, ServiceLocator.INSTANCE.getService(Probe.class));
        assertEquals(1, builds);
        // Unbound has no binder class, so the lookup gives null.
        assertNull(ServiceLocator.instance.get(Unbound.class));
    }
}
