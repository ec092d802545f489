// Stand-in for the OpenVPN 3 core's SWIG wrapper ClientAPI_EvalConfig: the result of eval_config.
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_EvalConfig {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_EvalConfig(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_EvalConfig(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public boolean getError() {
        return ovpncliJNI.ClientAPI_EvalConfig_error_get(swigCPtr, this);
    }

    public String getMessage() {
        return ovpncliJNI.ClientAPI_EvalConfig_message_get(swigCPtr, this);
    }
}
