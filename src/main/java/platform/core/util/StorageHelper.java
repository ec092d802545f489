/*
 * Returns the app's private cache directory from the given context.
 */
package platform.core.util;

import android.content.Context;

import java.io.File;

public final class StorageHelper {
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
