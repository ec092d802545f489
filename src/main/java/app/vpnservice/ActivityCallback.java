package app.vpnservice;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Binder interface through which OpenVPNService reports to the screen; used in-process only.
 */
public interface ActivityCallback {
    void onStarted() throws RemoteException;

    void notifyResult(boolean optSuccess, long timestamp, String optStr) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    void notifyStatus(String errStr, boolean hasError) throws RemoteException;

    abstract class ActivityCallbackStub extends Binder implements ActivityCallback {
    }
}
