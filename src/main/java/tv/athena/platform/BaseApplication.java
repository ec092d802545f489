package tv.athena.platform;

import android.app.Application;

/**
 * The application base; the app describes itself through a, b, c, i and j.
 */
public abstract class BaseApplication extends Application {

    public abstract String a();

    public abstract void b();

    public abstract boolean c();

    public abstract boolean i();

    public abstract boolean j();
}
