package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceInfoProvider {

    /**
     * The app's version from the package manager; an empty name if it cannot be read.
     */
    public static Version getVersion(Context context) {
        try {
            return new Version(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return new Version("");
        }
    }

    public static final class Version {
        private final String name;

        Version(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
