/*
 * Exposes the current network type name and the carrier name, both looked up through NetworkUtils
 * with the shared application context.
 */
package app.vpnservice.util.net;

import app.util.AppContextHolder;

import tv.athena.util.NetworkUtils;

public final class NetworkInfo {

    public static String getNetType() {
        return NetworkUtils.getNetworkName(AppContextHolder.getContext());
    }

    public static String getOperator() {
        return NetworkUtils.getIspName(AppContextHolder.getContext());
    }
}
