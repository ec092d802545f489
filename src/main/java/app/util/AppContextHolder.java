package app.util;

import android.content.Context;

/**
 * Holds the application context, set by ContextInitializer when the application attaches.
 */
public final class AppContextHolder {
    private static volatile Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
