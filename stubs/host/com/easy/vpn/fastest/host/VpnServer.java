// Stands in for the OpenVPN server: TCP and UDP on one port of 127.0.0.1, speaking the line
// protocol of the core stand-in (OpenVPNCore). A request "AUTH <user> <token> [KEY=value]..." is
// accepted when the token is a valid sign-in token of that user (app.account.SignInClient); the
// reply is then "PUSH_REPLY,ifconfig 10.8.0.<n> 255.255.255.0,topology subnet,route-gateway
// 10.8.0.1," + push, with a fresh address per session. Otherwise "AUTH_FAILED" or, with
// refuseInfo set, "AUTH_FAILED,<refuseInfo>". A tcp session stays open until the client closes it.
package com.easy.vpn.fastest.host;

import app.account.SignInClient;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VpnServer implements Closeable {
    public final int port;
    /** Options pushed after the address. */
    public volatile String push = "route 10.0.0.0 255.0.0.0,route 224.0.0.0 240.0.0.0,"
            + "route 10.9.0.0 255.255.0.0 net_gateway,dhcp-option DNS 10.8.0.1,dhcp-option DOMAIN vpn.example,tun-mtu 1400";
    /** Reason sent with a refusal, or null for none. */
    public volatile String refuseInfo;
    /** Accepted AUTH requests, in order. */
    public final List<String> sessions = new CopyOnWriteArrayList<>();

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextHost = new AtomicInteger();

    /** Port 0 picks a free port. */
    public VpnServer(int port) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(port, 50, lo);
        this.port = tcp.getLocalPort();
        udp = new DatagramSocket(new InetSocketAddress(lo, this.port));
        daemon(this::acceptLoop);
        daemon(this::udpLoop);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "VpnServer");
        t.setDaemon(true);
        t.start();
    }

    String answer(String request) {
        String[] w = request.trim().split(" ", -1);
        if (w.length < 3 || !"AUTH".equals(w[0]) || !SignInClient.isValid(w[2]) || !w[2].startsWith(w[1] + ".")) {
            String info = refuseInfo;
            return info == null ? "AUTH_FAILED" : "AUTH_FAILED," + info;
        }
        sessions.add(request.trim());
        int host = 2 + nextHost.getAndIncrement() % 250;
        return "PUSH_REPLY,ifconfig 10.8.0." + host + " 255.255.255.0,topology subnet,route-gateway 10.8.0.1," + push;
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                clients.add(s);
                daemon(() -> serve(s));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String request = in.readLine();
            if (request != null) {
                String reply = answer(request);
                socket.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                while (reply.startsWith("PUSH_REPLY") && in.readLine() != null) {
                    // held until the client goes
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(s);
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                byte[] reply = answer(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        udp.close();
        for (Socket s : clients) {
            s.close();
        }
    }
}
