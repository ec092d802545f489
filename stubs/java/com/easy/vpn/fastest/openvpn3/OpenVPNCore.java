// Stand-in for the OpenVPN 3 client core inside libovpncli. It reads "proto" and "remote" from the
// profile, connects over udp or tcp, sends "AUTH <user> <password> [KEY=value]..." and reads one
// reply line: "AUTH_FAILED[,<info>]" or "PUSH_REPLY,<option>,<option>..." (ifconfig, topology,
// route-gateway, route [net_gateway], ifconfig-ipv6, route-ipv6, dhcp-option DNS|DNS6|DOMAIN,
// tun-mtu). The pushed options drive the client's tun-builder calls; after establish the link is
// held until stop() or the server closes it. Events and log lines go to the client.
package com.easy.vpn.fastest.openvpn3;

import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class OpenVPNCore {
    private static final int TIMEOUT_MS = 10000;

    ClientAPI_OpenVPNClient client;
    private String host;
    private int port;
    private boolean tcp;
    private boolean dnsFallback;
    private final List<String> peerInfo = new ArrayList<>();
    private String username = "";
    private String password = "";

    private volatile boolean stopped;
    private volatile Closeable socket;
    private BufferedReader tcpIn;

    long evalConfig(long config) {
        String error = null;
        host = null;
        tcp = false;
        try {
            for (String line : ((String) ovpncliJNI.get(config, "content")).split("\n")) {
                String[] w = line.trim().split("\\s+");
                if ("proto".equals(w[0]) && w.length > 1) {
                    tcp = w[1].startsWith("tcp");
                } else if ("remote".equals(w[0]) && w.length > 2) {
                    host = w[1];
                    port = Integer.parseInt(w[2]);
                    if (w.length > 3) {
                        tcp = w[3].startsWith("tcp");
                    }
                }
            }
        } catch (NumberFormatException e) {
            error = "bad remote port: " + e.getMessage();
        }
        String override = (String) ovpncliJNI.get(config, "serverOverride");
        if (override != null && !override.isEmpty()) {
            host = override;
        }
        if (error == null && host == null) {
            error = "no remote in profile";
        }
        dnsFallback = (Boolean) ovpncliJNI.get(config, "googleDnsFallback");
        peerInfo.clear();
        Object vector = ovpncliJNI.get(config, "peerInfo");
        if (vector != null) {
            for (long kv : ovpncliJNI.<List<Long>>obj((Long) vector)) {
                peerInfo.add(ovpncliJNI.get(kv, "key") + "=" + ovpncliJNI.get(kv, "value"));
            }
        }
        return ovpncliJNI.struct("error", error != null, "message", error == null ? "" : error);
    }

    long provideCreds(long creds) {
        username = (String) ovpncliJNI.get(creds, "username");
        password = (String) ovpncliJNI.get(creds, "password");
        return ovpncliJNI.struct("error", false, "message", "");
    }

    long connect() {
        String error = null;
        int tunFd = -1;
        event(false, "CONNECTING", "");
        try {
            log("Contacting " + host + ":" + port + " via " + (tcp ? "TCP" : "UDP"));
            open();
            StringBuilder auth = new StringBuilder("AUTH ").append(username).append(' ').append(password);
            for (String kv : peerInfo) {
                auth.append(' ').append(kv);
            }
            send(auth.toString());
            String reply = receive();
            if (reply == null) {
                throw new IOException("Connection closed by server");
            } else if (reply.startsWith("AUTH_FAILED")) {
                error = "AUTH_FAILED";
                event(true, "AUTH_FAILED", reply.length() > 12 ? reply.substring(12) : "");
            } else if (!reply.startsWith("PUSH_REPLY,")) {
                throw new IOException("unexpected reply: " + reply);
            } else if ((tunFd = buildTun(reply.substring(11).split(","))) <= 0) {
                error = "TUN_SETUP_FAILED";
                event(true, error, "tun_builder_establish failed");
            } else {
                log("Connected to " + host + ":" + port);
                event(false, "CONNECTED", username + "@" + host + ":" + port);
                setTimeout(0);
                while (!stopped && receive() != null) {
                    // the server sends nothing more; this waits for stop() or the server's close
                }
            }
        } catch (IOException e) {
            if (!stopped) {
                error = e.getMessage();
                log("Transport error: " + error);
                event(true, "TRANSPORT_ERROR", String.valueOf(error));
            }
        } finally {
            closeSocket();
            if (tunFd > 0) {
                try {
                    ParcelFileDescriptor.adoptFd(tunFd).close();
                } catch (Exception e) {
                    log("tun close: " + e);
                }
            }
        }
        event(false, "DISCONNECTED", "");
        return ovpncliJNI.struct("error", error != null, "message", error == null ? "" : error);
    }

    void stop() {
        stopped = true;
        closeSocket();
    }

    private int buildTun(String[] options) {
        String[] ifconfig = null;
        String topology = "net30";
        String gateway = null;
        int mtu = 1500;
        for (String option : options) {
            String[] w = option.trim().split("\\s+");
            if ("ifconfig".equals(w[0])) {
                ifconfig = w;
            } else if ("topology".equals(w[0])) {
                topology = w[1];
            } else if ("route-gateway".equals(w[0])) {
                gateway = w[1];
            } else if ("tun-mtu".equals(w[0])) {
                mtu = Integer.parseInt(w[1]);
            }
        }
        boolean ok = client.tun_builder_new() && client.tun_builder_set_layer(3);
        if (ok && ifconfig != null) {
            boolean subnet = "subnet".equals(topology);
            int prefix = subnet ? prefixOf(ifconfig[2]) : "net30".equals(topology) ? 30 : 32;
            ok = client.tun_builder_add_address(ifconfig[1], prefix, subnet ? gateway : ifconfig[2], false, "net30".equals(topology));
        }
        boolean dns = false;
        for (String option : options) {
            String[] w = option.trim().split("\\s+");
            if (!ok) {
                break;
            } else if ("ifconfig-ipv6".equals(w[0])) {
                String[] net = w[1].split("/");
                ok = client.tun_builder_add_address(net[0], Integer.parseInt(net[1]), w.length > 2 ? w[2] : null, true, false);
            } else if ("route".equals(w[0])) {
                int prefix = w.length > 2 ? prefixOf(w[2]) : 32;
                boolean excluded = w.length > 3 && "net_gateway".equals(w[3]);
                ok = excluded ? client.tun_builder_exclude_route(w[1], prefix, -1, false) : client.tun_builder_add_route(w[1], prefix, -1, false);
            } else if ("route-ipv6".equals(w[0])) {
                String[] net = w[1].split("/");
                boolean excluded = w.length > 2 && "net_gateway".equals(w[2]);
                int prefix = Integer.parseInt(net[1]);
                ok = excluded ? client.tun_builder_exclude_route(net[0], prefix, -1, true) : client.tun_builder_add_route(net[0], prefix, -1, true);
            } else if ("dhcp-option".equals(w[0]) && w[1].startsWith("DNS")) {
                dns = true;
                ok = client.tun_builder_add_dns_server(w[2], "DNS6".equals(w[1]));
            } else if ("dhcp-option".equals(w[0]) && "DOMAIN".equals(w[1])) {
                ok = client.tun_builder_add_search_domain(w[2]);
            }
        }
        if (ok && !dns && dnsFallback) {
            ok = client.tun_builder_add_dns_server("8.8.8.8", false) && client.tun_builder_add_dns_server("8.8.4.4", false);
        }
        ok = ok && client.tun_builder_set_mtu(mtu);
        return ok ? client.tun_builder_establish() : -1;
    }

    private static int prefixOf(String netmask) {
        int prefix = 0;
        for (String part : netmask.split("\\.")) {
            prefix += Integer.bitCount(Integer.parseInt(part));
        }
        return prefix;
    }

    private void open() throws IOException {
        if (tcp) {
            Socket s = new Socket();
            socket = s;
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            tcpIn = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        } else {
            DatagramSocket s = new DatagramSocket();
            socket = s;
            s.connect(new InetSocketAddress(host, port));
        }
        setTimeout(TIMEOUT_MS);
        if (stopped) {
            throw new IOException("stopped");
        }
    }

    private void setTimeout(int ms) throws IOException {
        if (socket instanceof Socket) {
            ((Socket) socket).setSoTimeout(ms);
        } else {
            ((DatagramSocket) socket).setSoTimeout(ms);
        }
    }

    private void send(String line) throws IOException {
        byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
        if (socket instanceof Socket) {
            ((Socket) socket).getOutputStream().write(data);
        } else {
            ((DatagramSocket) socket).send(new DatagramPacket(data, data.length));
        }
    }

    private String receive() throws IOException {
        if (socket instanceof Socket) {
            return tcpIn.readLine();
        }
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        ((DatagramSocket) socket).receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
    }

    private void closeSocket() {
        Closeable s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void event(boolean error, String name, String info) {
        long p = ovpncliJNI.struct("error", error, "name", name, "info", info);
        try {
            client.event(new ClientAPI_Event(p, false));
        } finally {
            ovpncliJNI.free(p);
        }
    }

    private void log(String text) {
        long p = ovpncliJNI.struct("text", text);
        try {
            client.log(new ClientAPI_LogInfo(p, false));
        } finally {
            ovpncliJNI.free(p);
        }
    }
}
