/*
 * Connects the OpenVPN 3 client API to the app's TunHandler. setConfig and setUserPW fill the
 * config and credentials first; the thread from start then evaluates the config, provides the
 * credentials and blocks in connect, logs a failure at any of these steps, and finally reports the
 * stop. The tun_builder callbacks turn addresses, routes, DNS and MTU into TunHandler calls,
 * keeping the last gateway and MTU in fields for the calls after them.
 */
package com.easy.vpn.fastest.openvpn3.client_pc_android;

import com.easy.vpn.fastest.openvpn3.ClientAPI_Config;
import com.easy.vpn.fastest.openvpn3.ClientAPI_EvalConfig;
import com.easy.vpn.fastest.openvpn3.ClientAPI_Event;
import com.easy.vpn.fastest.openvpn3.ClientAPI_KeyValue;
import com.easy.vpn.fastest.openvpn3.ClientAPI_KeyValueVector;
import com.easy.vpn.fastest.openvpn3.ClientAPI_LogInfo;
import com.easy.vpn.fastest.openvpn3.ClientAPI_OpenVPNClient;
import com.easy.vpn.fastest.openvpn3.ClientAPI_ProvideCreds;
import com.easy.vpn.fastest.openvpn3.ClientAPI_Status;
import com.easy.vpn.fastest.openvpn3.util_pc_android.CIDRIP;

import java.util.Locale;
import java.util.Map;

/**
 * The app's OpenVPN 3 client. start() runs the connection on its own thread; the core's log
 * lines, events and tun-builder calls are handed to the TunHandler, and openvpnStopped is called
 * once the connection has ended.
 */
public class MyClient extends ClientAPI_OpenVPNClient implements Runnable {

    /**
     * Receives what the core reports: addresses, routes, DNS, domain and MTU, plus log lines and
     * events; getTunFd supplies the descriptor that tun_builder_establish returns to the core.
     */
    public interface TunHandler {
        void addDNS(String addr);

        void addRoute(CIDRIP route, boolean included);

        void addRoute(String dest, String mask, String gateway, String device);

        void addRoutev6(String network, String device);

        void addRoutev6(String net, boolean included);

        boolean checkLayer(int layer);

        String getDeviceTunName();

        int getStatusPollingIntervalMs();

        int getTunFd();

        void openVPNLog(String msg);

        void openvpnStopped();

        void processEvent(String event);

        void setDomain(String domain);

        void setLocalIP(CIDRIP cdr);

        void setLocalIP(String local, String netmask, int mtu, String mode);

        void setLocalIPv6(String ipv6cidr);

        void setMtu(int mtu);
    }

    private final TunHandler tunHandler;
    private final ClientAPI_Config config = new ClientAPI_Config();
    private final ClientAPI_ProvideCreds creds = new ClientAPI_ProvideCreds();
    // Gateway of the tunnel address; routes are given it until the server names one.
    private String vpnGateway = "255.255.255.255";
    /**
     * Starts at 1500 and is replaced by tun_builder_set_mtu; tun_builder_add_address passes
     * whatever value it holds at that moment, so the order of those two calls decides which MTU
     * setLocalIP gets.
     */
    private int mtu = 1500;

    public MyClient(TunHandler tunHandler) {
        this.tunHandler = tunHandler;
    }

    /**
     * peerInfo entries (IV_ variables) are sent to the server with the credentials.
     */
    public void setConfig(String serverOverride, String content, boolean tunPersist, Map<String, String> peerInfo, boolean googleDnsFallback) {
        config.setServerOverride(serverOverride);
        config.setContent(content);
        config.setTunPersist(tunPersist);
        config.setGoogleDnsFallback(googleDnsFallback);
        // A null map leaves the peer info unset, while an empty map sets an empty vector.
        if (peerInfo != null) {
            ClientAPI_KeyValueVector vector = new ClientAPI_KeyValueVector();
            for (Map.Entry<String, String> entry : peerInfo.entrySet()) {
                vector.add(new ClientAPI_KeyValue(entry.getKey(), entry.getValue()));
            }
            config.setPeerInfo(vector);
        }
    }

    public void setUserPW(String user, String password) {
        creds.setUsername(user);
        creds.setPassword(password);
    }

    /**
     * Each call starts another thread; run reads the config and credentials on that thread, so set
     * them before calling.
     */
    public void start() {
        new Thread(this, "OpenVPNClientThread").start();
    }

    @Override
    public void run() {
        // Credentials are provided only when the config evaluates cleanly; a credential error
        // skips connect and is logged the same way as a connect error.
        ClientAPI_EvalConfig eval = eval_config(config);
        if (eval.getError()) {
            tunHandler.openVPNLog("config error: " + eval.getMessage());
        } else {
            ClientAPI_Status status = provide_creds(creds);
            if (!status.getError()) {
                status = connect();
            }
            if (status.getError()) {
                tunHandler.openVPNLog("connect ended: " + status.getMessage());
            }
        }
        // Reached after each of the three outcomes above: config error, credential error, or
        // connect returning.
        tunHandler.openvpnStopped();
    }

    @Override
    public void event(ClientAPI_Event event) {
        // For example err false, name X and info Y become the text EVENT: err=false name=X
        // info='Y'.
        tunHandler.processEvent(String.format("EVENT: err=%b name=%s info='%s'", event.getError(), event.getName(), event.getInfo()));
    }

    @Override
    public void log(ClientAPI_LogInfo logInfo) {
        tunHandler.openVPNLog(logInfo.getText());
    }

    @Override
    public boolean tun_builder_new() {
        // Always accepts; the calls that follow supply the device settings.
        return true;
    }

    @Override
    public boolean tun_builder_set_layer(int layer) {
        return tunHandler.checkLayer(layer);
    }

    /**
     * For net30 and p2p (prefix 32) the peer address is passed in place of the netmask, as the
     * tun device is given it.
     */
    @Override
    public boolean tun_builder_add_address(String address, int prefixLength, String gateway, boolean ipv6, boolean net30) {
        if (ipv6) {
            // IPv6 gets the address as prefix text, so fd00::2 with 64 becomes fd00::2/64, and
            // vpnGateway is left alone.
            tunHandler.setLocalIPv6(address + "/" + prefixLength);
            return true;
        }
        if (gateway != null) {
            vpnGateway = gateway;
        }
        String mode = net30 ? "net30" : prefixLength == 32 ? "p2p" : "subnet";
        String netmask = "subnet".equals(mode) || gateway == null ? toNetmask(prefixLength) : gateway;
        tunHandler.setLocalIP(address, netmask, mtu, mode);
        return true;
    }

    @Override
    public boolean tun_builder_add_route(String address, int prefixLength, int metric, boolean ipv6) {
        if (ipv6) {
            tunHandler.addRoutev6(address + "/" + prefixLength, tunHandler.getDeviceTunName());
        } else {
            // The gateway passed is the last one seen in tun_builder_add_address, or the default
            // when none came.
            tunHandler.addRoute(address, toNetmask(prefixLength), vpnGateway, tunHandler.getDeviceTunName());
        }
        return true;
    }

    @Override
    public boolean tun_builder_exclude_route(String address, int prefixLength, int metric, boolean ipv6) {
        if (ipv6) {
            // Excluded routes use the overloads that take an included flag, set to false here;
            // metric is not used here or in tun_builder_add_route.
            tunHandler.addRoutev6(address + "/" + prefixLength, false);
        } else {
            tunHandler.addRoute(new CIDRIP(address, prefixLength), false);
        }
        return true;
    }

    @Override
    public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
        tunHandler.addDNS(address);
        return true;
    }

    @Override
    public boolean tun_builder_add_search_domain(String domain) {
        tunHandler.setDomain(domain);
        return true;
    }

    @Override
    public boolean tun_builder_set_mtu(int mtu) {
        this.mtu = mtu;
        tunHandler.setMtu(mtu);
        return true;
    }

    @Override
    public int tun_builder_establish() {
        // The core gets whatever descriptor TunHandler supplies as the tun device.
        return tunHandler.getTunFd();
    }

    private static String toNetmask(int prefixLength) {
        long mask = 0xffffffffL << (32 - prefixLength);
        return String.format(Locale.US, "%d.%d.%d.%d", mask >> 24 & 0xff, mask >> 16 & 0xff, mask >> 8 & 0xff, mask & 0xff);
    }
}
