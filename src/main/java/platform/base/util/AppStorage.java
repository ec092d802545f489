package platform.base.util;

import android.content.Context;

import java.io.File;

public final class AppStorage {
    public static final AppStorage instance = new AppStorage();

    /**
     * The app's private files directory; the log files live under it.
     */
    public File rootDir(Context context) {
        return context.getFilesDir();
    }
}
