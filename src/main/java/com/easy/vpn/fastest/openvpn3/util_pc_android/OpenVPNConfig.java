package com.easy.vpn.fastest.openvpn3.util_pc_android;

/**
 * Builds the client profile for one server. A stunnel server is reached through the tunnel's
 * local end, 127.0.0.1:1194 over tcp.
 */
public class OpenVPNConfig {
    public static String getConfig(String ip, String port, String proto) {
        if (ProtoEnum.STUNNEL.getProto().equals(proto)) {
            ip = "127.0.0.1";
            port = "1194";
            proto = ProtoEnum.TCP.getProto();
        }
        return "client\n"
                + "dev tun\n"
                + "proto " + proto + "\n"
                + "remote " + ip + " " + port + "\n"
                + "auth-user-pass\n";
    }
}
