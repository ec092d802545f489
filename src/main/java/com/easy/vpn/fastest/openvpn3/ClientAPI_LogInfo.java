/*
 * Holds one log message in a native object and reads or writes its text through ovpncliJNI using
 * the swigCPtr handle. The no-argument constructor makes an owning object with no text passed in,
 * and the String constructor passes the text to the native constructor. delete frees the native
 * object once, and only if this wrapper owns it.
 */
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_LogInfo {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_LogInfo(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public static long getCPtr(ClientAPI_LogInfo clientAPI_LogInfo) {
        return clientAPI_LogInfo == null ? 0 : clientAPI_LogInfo.swigCPtr;
    }

    public synchronized void delete() {
        long ptr = this.swigCPtr;
        if (ptr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_LogInfo(ptr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override // java.lang.Object
    public void finalize() {
        delete();
    }

    /**
     * Fetches the text from the native object on every call; nothing is cached in Java.
     */
    public String getText() {
        return ovpncliJNI.ClientAPI_LogInfo_text_get(this.swigCPtr, this);
    }

    public void setText(String text) {
        ovpncliJNI.ClientAPI_LogInfo_text_set(this.swigCPtr, this, text);
    }

    public ClientAPI_LogInfo() {
        this(ovpncliJNI.new_ClientAPI_LogInfo__SWIG_0(), true);
    }

    /**
     * The wrapper owns the new native object, so delete or finalize frees it.
     */
    public ClientAPI_LogInfo(String text) {
        this(ovpncliJNI.new_ClientAPI_LogInfo__SWIG_1(text), true);
    }
}
