package app.vpnservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of OpenVPNService for app components; used in-process only.
 */
public interface OpenVpnService {
    void unregisterCallback() throws RemoteException;

    void registerCallback(ActivityCallback cb) throws RemoteException;

    void setProfile(String defaultName, String vpnProfile) throws RemoteException;

    Map getConnectionInfo() throws RemoteException;

    void stopVpn() throws RemoteException;

    abstract class OpenVpnServiceStub extends Binder implements OpenVpnService {
        /**
         * The service's own binder is returned as is; any other binder gives null.
         */
        public static OpenVpnService asInterface(IBinder binder) {
            return binder instanceof OpenVpnService ? (OpenVpnService) binder : null;
        }
    }
}
