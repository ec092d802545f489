// Stand-in for the OpenVPN 3 core's SWIG wrapper ClientAPI_Event: an event the core reports to the client.
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_Event {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_Event(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_Event(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public boolean getError() {
        return ovpncliJNI.ClientAPI_Event_error_get(swigCPtr, this);
    }

    public String getName() {
        return ovpncliJNI.ClientAPI_Event_name_get(swigCPtr, this);
    }

    public String getInfo() {
        return ovpncliJNI.ClientAPI_Event_info_get(swigCPtr, this);
    }
}
