/*
 * Reports whether the device has an active network that is connected, using the application
 * context from AppContextHolder; no active network gives false.
 */
package app.vpnservice.util.net;

import android.content.Context;
import android.net.ConnectivityManager;

import app.util.AppContextHolder;

public final class NetworkChecker {
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
