package com.easy.vpn.fastest.openvpn3.util_pc_android;

/**
 * Transport protocols as the server list names them. STUNNEL ("stunnel") carries OpenVPN over
 * tcp through the local stunnel.
 */
public enum ProtoEnum {
    UDP("udp"),
    TCP("tcp"),
    STUNNEL("stunnel");

    private final String proto;

    ProtoEnum(String proto) {
        this.proto = proto;
    }

    public String getProto() {
        return proto;
    }
}
