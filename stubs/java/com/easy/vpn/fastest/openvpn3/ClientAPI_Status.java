// Stand-in for the OpenVPN 3 core's SWIG wrapper ClientAPI_Status: the result of provide_creds and connect.
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_Status {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_Status(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_Status(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public boolean getError() {
        return ovpncliJNI.ClientAPI_Status_error_get(swigCPtr, this);
    }

    public String getMessage() {
        return ovpncliJNI.ClientAPI_Status_message_get(swigCPtr, this);
    }
}
