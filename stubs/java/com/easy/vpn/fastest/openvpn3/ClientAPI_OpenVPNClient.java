// Stand-in for the OpenVPN 3 core's SWIG director class ClientAPI_OpenVPNClient (with the
// TunBuilderBase callbacks folded in). The core calls the overridable methods below: event, log
// and the tun_builder_* calls, whose defaults refuse as TunBuilderBase's do.
package com.easy.vpn.fastest.openvpn3;

public class ClientAPI_OpenVPNClient {
    public transient boolean swigCMemOwn;
    public transient long swigCPtr;

    protected ClientAPI_OpenVPNClient(long swigCPtr, boolean swigCMemOwn) {
        this.swigCMemOwn = swigCMemOwn;
        this.swigCPtr = swigCPtr;
    }

    public ClientAPI_OpenVPNClient() {
        this(ovpncliJNI.new_ClientAPI_OpenVPNClient(), true);
        ovpncliJNI.ClientAPI_OpenVPNClient_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ovpncliJNI.delete_ClientAPI_OpenVPNClient(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public ClientAPI_EvalConfig eval_config(ClientAPI_Config config) {
        return new ClientAPI_EvalConfig(ovpncliJNI.ClientAPI_OpenVPNClient_eval_config(swigCPtr, this, ClientAPI_Config.getCPtr(config), config), true);
    }

    public ClientAPI_Status provide_creds(ClientAPI_ProvideCreds creds) {
        return new ClientAPI_Status(ovpncliJNI.ClientAPI_OpenVPNClient_provide_creds(swigCPtr, this, ClientAPI_ProvideCreds.getCPtr(creds), creds), true);
    }

    /**
     * Blocks until the connection ends.
     */
    public ClientAPI_Status connect() {
        return new ClientAPI_Status(ovpncliJNI.ClientAPI_OpenVPNClient_connect(swigCPtr, this), true);
    }

    /**
     * Ends the connection from any thread; connect() then returns.
     */
    public void stop() {
        ovpncliJNI.ClientAPI_OpenVPNClient_stop(swigCPtr, this);
    }

    public void event(ClientAPI_Event event) {
    }

    public void log(ClientAPI_LogInfo logInfo) {
    }

    public boolean tun_builder_new() {
        return false;
    }

    public boolean tun_builder_set_layer(int layer) {
        return false;
    }

    public boolean tun_builder_add_address(String address, int prefixLength, String gateway, boolean ipv6, boolean net30) {
        return false;
    }

    public boolean tun_builder_add_route(String address, int prefixLength, int metric, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_exclude_route(String address, int prefixLength, int metric, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
        return false;
    }

    public boolean tun_builder_add_search_domain(String domain) {
        return false;
    }

    public boolean tun_builder_set_mtu(int mtu) {
        return false;
    }

    public int tun_builder_establish() {
        return -1;
    }
}
