// Stand-in for the OpenVPN 3 core's SWIG wrapper ClientAPI_KeyValue: a key/value pair (peer info entry).
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_KeyValue {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_KeyValue(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public ClientAPI_KeyValue(String key, String value) {
        this(ovpncliJNI.new_ClientAPI_KeyValue__SWIG_1(key, value), true);
    }

    public static long getCPtr(ClientAPI_KeyValue obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_KeyValue(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }
}
