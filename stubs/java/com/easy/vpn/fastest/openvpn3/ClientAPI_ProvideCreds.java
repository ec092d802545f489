// Stand-in for the OpenVPN 3 core's SWIG wrapper ClientAPI_ProvideCreds: the user credentials given to provide_creds.
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_ProvideCreds {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_ProvideCreds(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public ClientAPI_ProvideCreds() {
        this(ovpncliJNI.new_ClientAPI_ProvideCreds(), true);
    }

    public static long getCPtr(ClientAPI_ProvideCreds obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_ProvideCreds(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public void setUsername(String username) {
        ovpncliJNI.ClientAPI_ProvideCreds_username_set(swigCPtr, this, username);
    }

    public void setPassword(String password) {
        ovpncliJNI.ClientAPI_ProvideCreds_password_set(swigCPtr, this, password);
    }
}
