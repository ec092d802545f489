/*
 * Wraps a native server record with two string fields, a server value and a friendly name, each
 * read and written through ovpncliJNI on the swigCPtr handle. The public constructor makes a new
 * owning object. The (pointer, owner) constructor wraps an existing one, and delete frees it only
 * when owned. Getters always fetch from native memory, so they reflect the latest setter call.
 */
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_ServerEntry {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    public ClientAPI_ServerEntry(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public static long getCPtr(ClientAPI_ServerEntry clientAPI_ServerEntry) {
        // A null entry yields handle 0.
        return clientAPI_ServerEntry == null ? 0 : clientAPI_ServerEntry.swigCPtr;
    }

    public synchronized void delete() {
        long ptr = this.swigCPtr;
        if (ptr != 0) {
            // Ownership is cleared before freeing so that a later finalize does not free the same
            // memory again.
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_ServerEntry(ptr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override // java.lang.Object
    public void finalize() {
        delete();
    }

    public String getFriendlyName() {
        return ovpncliJNI.ClientAPI_ServerEntry_friendlyName_get(this.swigCPtr, this);
    }

    public String getServer() {
        return ovpncliJNI.ClientAPI_ServerEntry_server_get(this.swigCPtr, this);
    }

    public void setFriendlyName(String friendlyName) {
        ovpncliJNI.ClientAPI_ServerEntry_friendlyName_set(this.swigCPtr, this, friendlyName);
    }

    public void setServer(String server) {
        ovpncliJNI.ClientAPI_ServerEntry_server_set(this.swigCPtr, this, server);
    }

    public ClientAPI_ServerEntry() {
        // Owning, so this wrapper is responsible for freeing the native record.
        this(ovpncliJNI.new_ClientAPI_ServerEntry(), true);
    }
}
