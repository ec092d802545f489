package app.annotations;

/**
 * The JVM runs the static block at most once per class loader.
 */
public final class StaticInitHolder {
    // Creates an instance when the class is first loaded.
    static {
        new StaticInitHolder();
    }
}
