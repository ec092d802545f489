package com.easy.vpn.fastest.openvpn3.util_pc_android;

/**
 * Transport protocols as the server list names them. BRABEVIA ("stunnel") carries OpenVPN over
 * tcp through the local brabevia tunnel.
 */
public enum ProtoEnum {
    UDP("udp"),
    TCP("tcp"),
    BRABEVIA("stunnel");

    private final String proto;

    ProtoEnum(String proto) {
        this.proto = proto;
    }

    public String getProto() {
        return proto;
    }
}
