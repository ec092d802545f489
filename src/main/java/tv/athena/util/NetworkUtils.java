/*
 * Turns the connectivity and telephony system services into short labels, with "unknown" whenever
 * a service, a connected network or an operator name is missing.
 */
package tv.athena.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class NetworkUtils {

    /**
     * WIFI, MOBILE or ETHERNET for the active network; "unknown" when offline or another kind.
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both lead to the "unknown" branch below.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A network that exists but is not connected yet still counts as offline.
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            // Any other transport type, such as VPN or Bluetooth, is reported as "unknown".
            default:
                return "unknown";
        }
    }

    /**
     * The mobile operator's name, or "unknown" without one.
     */
    public static String getIspName(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        // TextUtils.isEmpty treats null and "" alike, so both a missing telephony service and a
        // blank operator name give "unknown".
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }
}
