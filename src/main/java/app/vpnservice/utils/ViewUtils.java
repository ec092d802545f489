/*
 * Checks whether a package is installed and converts dp to pixels without needing a context.
 */
package app.vpnservice.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ViewUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Uses the system display density, so no context is needed. */
    public static int dpToPx(int dp) {
        // Math.round rounds half up: 20 dp at density 2.625 gives 52.5, so 53.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
