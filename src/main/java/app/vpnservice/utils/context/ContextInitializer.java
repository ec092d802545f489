package app.vpnservice.utils.context;

import android.content.Context;

import app.util.AppContextHolder;

/**
 * Called from attachBaseContext, when the application itself is the only context to hand.
 */
public final class ContextInitializer {
    public static void init(Context context) {
        AppContextHolder.setContext(context);
    }
}
