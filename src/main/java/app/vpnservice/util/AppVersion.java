/*
 * Returns the installed app's version name, looked up through the shared application context.
 */
package app.vpnservice.util;

import app.util.AppContextHolder;
import app.util.DeviceInfoProvider;

public final class AppVersion {

    public static String getVersion() {
        return DeviceInfoProvider.getVersion(AppContextHolder.getContext()).getName();
    }
}
