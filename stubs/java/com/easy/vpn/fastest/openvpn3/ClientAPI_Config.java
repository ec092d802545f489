// Stand-in for the OpenVPN 3 core's SWIG wrapper ClientAPI_Config: the client configuration given to eval_config.
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_Config {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_Config(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public ClientAPI_Config() {
        this(ovpncliJNI.new_ClientAPI_Config(), true);
    }

    public static long getCPtr(ClientAPI_Config obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_Config(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public void setContent(String content) {
        ovpncliJNI.ClientAPI_Config_content_set(swigCPtr, this, content);
    }

    public void setServerOverride(String server) {
        ovpncliJNI.ClientAPI_Config_serverOverride_set(swigCPtr, this, server);
    }

    public void setTunPersist(boolean persist) {
        ovpncliJNI.ClientAPI_Config_tunPersist_set(swigCPtr, this, persist);
    }

    public void setGoogleDnsFallback(boolean fallback) {
        ovpncliJNI.ClientAPI_Config_googleDnsFallback_set(swigCPtr, this, fallback);
    }

    public void setPeerInfo(ClientAPI_KeyValueVector peerInfo) {
        ovpncliJNI.ClientAPI_Config_peerInfo_set(swigCPtr, this, ClientAPI_KeyValueVector.getCPtr(peerInfo), peerInfo);
    }
}
