package tv.athena.util.permissions.helper;

import android.os.Handler;
import android.os.Looper;

public final class PermissionHelper {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * A handler on the main looper, where the permission callbacks are delivered.
         */
        public Handler getMainHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }
}
