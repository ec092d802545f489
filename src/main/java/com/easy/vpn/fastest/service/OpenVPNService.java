/*
 * Runs an OpenVPN3 client inside an Android VpnService and builds the tun interface from the
 * settings that client reports back through the TunHandler callbacks. A START intent leads to
 * startOpenVpn, which creates a MyClient under lock and passes this service as its handler. The
 * address, route, DNS, domain and MTU callbacks accumulate in fields until getTunFd calls openTun,
 * which feeds them to a VpnService.Builder, clears them and establishes the interface.
 * processEvent turns client event strings into status updates and metrics, and notifyConnectStatus
 * pushes status to the one ActivityCallback registered through VpnBinder. stopOpenVpn3 stops the
 * client, and openvpnStopped closes the tun descriptor and stops the service.
 */
package com.easy.vpn.fastest.service;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.VPNApplication;
import com.easy.vpn.fastest.feedback.api.IFeedbackService;
import com.easy.vpn.fastest.openvpn3.client_pc_android.MyClient;
import com.easy.vpn.fastest.openvpn3.util_pc_android.CIDRIP;
import com.easy.vpn.fastest.openvpn3.util_pc_android.NetworkSpace;
import com.easy.vpn.fastest.openvpn3.util_pc_android.OpenVPNConfig;
import com.easy.vpn.fastest.openvpn3.util_pc_android.Util;
import com.easy.vpn.fastest.utils.MetricsReport;

import app.vpnservice.ActivityCallback;
import app.vpnservice.OpenVpnService;
import app.vpnservice.init.AppInitializer;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.util.EventTracker;
import app.vpnservice.util.StringUtils;
import app.vpnservice.util.prefs.FeatureFlags;
import app.core.service.ServiceLocator;

import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.athena.klog.api.KLog;

/**
 * * OpenVPN3核心
 */
public class OpenVPNService extends VpnService implements MyClient.TunHandler {
    public MyClient client = null;
    public boolean connected = false;
    /**
     * Epoch milliseconds of the latest CONNECTED event; notifyConnectStatus resets it to -1
     * whenever the connection is reported down.
     */
    public long connectTime = -1;
    public ActivityCallback callback = null;
    /**
     * DNS servers pushed for the next tun; openTun reads them, then clears them, so pushes for one
     * connection never leak into the next.
     */
    public final Vector<String> dnsServers = new Vector<>();
    /**
     * IPv4 routes with included or excluded flags; collectIpList resolves them into the positive
     * routes given to the Builder.
     */
    public final NetworkSpace routes = new NetworkSpace();
    public final NetworkSpace routesV6 = new NetworkSpace();
    /**
     * Serializes startOpenVpn and stopOpenVpn3 so the client field is never replaced and stopped
     * at the same time.
     */
    public final Object lock = new Object();
    public String domain = null;
    public CIDRIP localIp = null;
    public String localIpv6 = null;
    public int mtu;
    /**
     * Mask from the last setLocalIP call; addRoute treats a gateway equal to it as a route through
     * the tunnel.
     */
    public String netmask;
    private static final String TAG = "OpenVPNService";

    public String imei = null;
    /**
     * Set back to true by every startOpenVpn, so only the first CONNECTED after a start counts as
     * a fresh connection in metrics.
     */
    public boolean firstConnect = true;

    public String serverIp;
    public String protocol;
    public String serverPort;

    public long connectStartTime;

    /**
     * Main-looper handler, so the delayed connect_success event runs on the UI thread whatever
     * thread delivered the event.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void addDNS(String addr) {
        dnsServers.add(addr);
    }

    @Override
    public void addRoute(CIDRIP route, boolean included) {
        routes.addIP(route, included);
    }

    @Override
    public void addRoutev6(String network, String device) {
        // The device name decides whether the IPv6 route goes into the tunnel or is excluded from
        // it.
        boolean tunIf = isTunInterface(device);
        addRoutev6(network, tunIf);

    }

    @Override
    public boolean checkLayer(int layer) {
        // Only layer 3 is accepted, because a VpnService tun carries IP packets, not Ethernet
        // frames.
        return layer == 3;
    }

    @Override
    public String getDeviceTunName() {
        return "vpnservice-tun";
    }

    public ParcelFileDescriptor tunFd = null;

    @Override
    public int getStatusPollingIntervalMs() {
        return -1;
    }

    /**
     * The raw descriptor is detached, so the native client owns it from here; a failed openTun is
     * reported as 0.
     */
    @Override
    public int getTunFd() {
        tunFd = openTun();
        if (tunFd != null) {
            return tunFd.detachFd();
        } else {
            Log.e(TAG, "Failed to get tunfd");
            return 0;
        }
    }


    public final IBinder binder = new VpnBinder();

    /**
     * The system binds with VpnService.SERVICE_INTERFACE and must get the VpnService binder; any
     * other action, null included, gets VpnBinder.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onBind: " + action);
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            return super.onBind(intent);
        } else {
            return binder;
        }
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() Server threadId = ");
        super.onCreate();

        //初始化反馈日志服务
        ServiceLocator.instance.getService(IFeedbackService.class).init((Application) VPNApplication.getAppContext());
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "openvpn service destroyed");
        if (null != client) {
            stopOpenVpn3();
        }
        super.onDestroy();
    }

    /**
     * Stopping runs on a new thread so the caller is not blocked while stopOpenVpn3 waits for the
     * lock and stops the client.
     */
    @Override
    public void onRevoke() {
        Log.d(TAG, "onRevoke");
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopOpenVpn3();
            }
        }).start();
    }

    /**
     * The Operating system will begin to start the service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        KLog.i(TAG, String.format("onStartCommand: %d", startId));
        // PAUSE and RESUME are accepted but do nothing beyond returning START_NOT_STICKY.
        if (intent != null && "com.easy.vpn.fastest.PAUSE_VPN".equals(intent.getAction())) {
            return Service.START_NOT_STICKY;
        } else if (intent != null && "com.easy.vpn.fastest.RESUME_VPN".equals(intent.getAction())) {
            return Service.START_NOT_STICKY;
        } else if (intent != null && "com.easy.vpn.fastest.DISCONNECT_VPN".equals(intent.getAction())) {
            onRevoke();
            return Service.START_NOT_STICKY;
        } else {
            // Normal start vpn call
            if (intent != null && "com.easy.vpn.fastest.START_VPN".equals(intent.getAction())) {
                serverPort = intent.getStringExtra("srv_port_key");
                serverIp = intent.getStringExtra("srv_ip_key");
                protocol = intent.getStringExtra("proto_key");

                startOpenVpn(serverIp, serverPort, protocol);
            }
        }

        return START_STICKY;
    }

    @Override
    public void openVPNLog(String msg) {
        KLog.i(TAG, msg);
        if (client != null && msg.contains("Network is unreachable")) {
            client.stop();
            notifyConnectStatus(false, -10, getString(R.string.network_error_1));
            return;
        }
    }

    @Override
    public void openvpnStopped() {
        endVpnService();
    }

    @Override
    public void processEvent(String event) {
        // Messages holding "EVENT: " are treated as events; metrics are sent only for those that
        // also carry err=true.
        boolean isError = event.contains("EVENT: ");

        KLog.i(TAG, "[log]" + event);

        // Stays ERROR_UNKNOWN unless the token-expired branch below replaces it.
        String errorType = "ERROR_UNKNOWN";

        if (event.contains("err=true name=AUTH_FAILED")) {

            if (isError) {
                String authFailMessage = getString(R.string.auth_fail);
                // For an event holding info='[AUTH_FAIL_FOR_HANDSHAKE]' the pattern yields
                // AUTH_FAIL_FOR_HANDSHAKE and the SSL error text is shown; any other bracketed
                // value keeps the generic auth failure text.
                Matcher m = infoPattern.matcher(event);
                if (m.find()) {
                    KLog.d(TAG, m.toString());
                    switch (m.group(1)) {
                        case "AUTH_FAIL_FOR_LDAP_HUNG":
                            authFailMessage = getString(R.string.auth_fail_srv_err);
                            break;
                        case "AUTH_FAIL_FOR_HANDSHAKE":
                            authFailMessage = getString(R.string.ssl_error);
                            break;
                        default:
                            break;
                    }
                    notifyConnectStatus(false, connectTime, authFailMessage);
                } else { // auth fail
                    // No bracketed info means the failure is reported with the raw
                    // AUTH_FAIL_TOKEN_EXPIRED text rather than a localized string.
                    notifyConnectStatus(false, connectTime, "AUTH_FAIL_TOKEN_EXPIRED");
                    MetricsReport.instance.reportInvalidUsage("AUTH_FAIL_TOKEN_EXPIRED");
                    errorType = "AUTH_FAIL_TOKEN_EXPIRED";
                }
            }
        } else if (event.contains("EVENT: err=false name=DISCONNECTED")) {

            // With the stress flag set, every disconnect restarts the same server after one
            // second, and the CONNECTED branch disconnects again, giving an endless connect cycle.
            if (VPNApplication.stressFlag) {
                Util.sleep(1000);
                startOpenVpn(serverIp, serverPort, protocol);
            }
        } else if (event.contains("EVENT: err=false name=CONNECTED")) {

            connectTime = System.currentTimeMillis();

            // Measured from startOpenVpn, so it covers config, handshake and tun setup; for
            // example a start at 1000 ms and CONNECTED at 4200 ms gives 3200.
            long elapsedTime = System.currentTimeMillis() - connectStartTime;

            if (firstConnect) {
                firstConnect = false;

                // The analytics event is sent 20 seconds later on the main thread, using the
                // values captured now.
                handler.postDelayed(() -> {
                    Bundle bundleExtra = new Bundle();
                    bundleExtra.putLong("elapsed_time", elapsedTime);
                    bundleExtra.putString("server_ip", serverIp);
                    bundleExtra.putString("proto", protocol);
                    EventTracker.logEvent("connect_success", bundleExtra);
                }, 20000L);

                MetricsReport.instance.reportConnectSuccess(connectStartTime);
            } else {
                MetricsReport.instance.reportReconnectSuccess();
            }

            notifyConnectStatus(true, connectTime, "");

            if (VPNApplication.stressFlag) {
                Util.sleep(1000);
                Log.w(TAG, "alex: disconnect test");
                stopOpenVpn3();
            }
        } else if (event.contains("EVENT: err=false name=CONNECTING")) {
            notifyConnectStatus(false, connectTime, "CONNECTING");
        }

        if (isError && event.contains("err=true")) {
            if (firstConnect) {
                MetricsReport.instance.reportConnectError(errorType);
            } else {
                MetricsReport.instance.reportReconnectError(errorType);
            }
        }
    }

    /**
     * Greedy capture: everything between the first '[' after info= and the last ']' becomes group
     * 1, with optional single quotes around it.
     */
    public final Pattern infoPattern = Pattern.compile("info='?\\[(.*)\\]'?");

    @Override
    public void setDomain(String domain) {
        // Only the first domain after a reset is kept; openTun sets it back to null for the next
        // connection.
        if (this.domain == null) {
            this.domain = domain;
        }
    }

    @Override
    public void setLocalIP(CIDRIP cdr) {
        localIp = cdr;
    }

    @Override
    public void setLocalIPv6(String ipv6cidr) {
        localIpv6 = ipv6cidr;
    }

    @Override
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    //Vec4: net_addr net_mask gateway device
    @Override
    public void addRoute(String dest, String mask, String gateway, String device) {
        // Converts a pushed IPv4 route into a CIDR entry and decides whether it goes through the
        // tunnel or is excluded.
        CIDRIP route = new CIDRIP(dest, mask);

        boolean includeRoute = isTunInterface(device);

        NetworkSpace.IpAddress gatewayIP = new NetworkSpace.IpAddress(new CIDRIP(gateway, 32), false);

        // if localIP == null, then we have no parameters from the server at all
        if (localIp == null) {
            Log.e(TAG,
                    "Local IP address unset and received. Neither pushed server config nor " +
                            "local config specifies an IP addresses. Opening tun device is most likely" +
                            " going to fail.");
            return;
        }

        NetworkSpace.IpAddress lo = new NetworkSpace.IpAddress(localIp, true);

        if (lo.containsNet(gatewayIP)) {
            includeRoute = true;
        }

        // An all-ones gateway or one equal to the stored netmask is also treated as a route
        // through the tunnel.
        if (gateway != null && (gateway.equals("255.255.255.255") || gateway.equals(netmask))) {
            includeRoute = true;
        }


        if (route.len == 32 && !mask.equals("255.255.255.255")) {
            Log.w(TAG, "route not cidr: " + dest + "/" + mask);
        }

        if (route.normalise())
            Log.w(TAG, "route not netip: " + dest);

        routes.addIP(route, includeRoute);
    }

    public final String describeTunConfig() {
        // Builds a one-line summary of the current tun settings; it reads them before openTun
        // clears them.
        String cfg = "TUNCFG UNQIUE STRING ips:";


        if (localIp != null)
            cfg += localIp.toString();
        if (localIpv6 != null)
            cfg += localIpv6;
        cfg += "routes: " + TextUtils.join("|", routes.getNetworks(true)) + TextUtils.join("|", routesV6.getNetworks(true));
        cfg += "excl. routes:" + TextUtils.join("|", routes.getNetworks(false)) + TextUtils.join("|", routesV6.getNetworks(false));
        cfg += "dns: " + TextUtils.join("|", dnsServers);
        cfg += "domain: " + domain;
        cfg += "mtu: " + mtu;
        return cfg;
    }

    /**
     * Reads the state gathered by the TunHandler callbacks, so those must arrive before getTunFd;
     * returns null when no local address is set or an address is rejected.
     */
    public ParcelFileDescriptor openTun() {
        Builder b = new Builder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Packages listed in the feature flags bypass the VPN; a name that is not installed is
            // skipped, not fatal.
            String[] disallowedPackages = FeatureFlags.getExcludedPackages();
            if (disallowedPackages != null) {
                for (String packageName : disallowedPackages) {

                    try {
                        Log.d(TAG, "exclude :->" + packageName);
                        b.addDisallowedApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (localIp == null && localIpv6 == null)
            return null;

        if (localIp != null) {
            try {
                b.addAddress(localIp.mIp, localIp.len);
            } catch (IllegalArgumentException iae) {
                return null;
            }
        }

        if (localIpv6 != null) {
            // Expects "address/prefix", e.g. fd00::2/64 gives fd00::2 and 64; a bad prefix throws
            // NumberFormatException, an IllegalArgumentException, so it returns null.
            String[] ipv6parts = localIpv6.split("/");
            try {
                b.addAddress(ipv6parts[0], Integer.parseInt(ipv6parts[1]));
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "Faile to openTun: " + iae.getMessage());
                return null;
            }
        }

        for (String dns : dnsServers) {
            try {
                // A rejected DNS server is logged and skipped; the tun is still built with the
                // rest.
                b.addDnsServer(dns);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "Faile to openTun: " + iae.getMessage());
            }
        }

        // Some KitKat releases need an MTU of at least 1280
        String release = Build.VERSION.RELEASE;
        // Example: release 4.4.2 on API 19 with mtu 1200 is raised to 1280, while 4.4.4 keeps
        // 1200.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && !release.startsWith("4.4.3") && !release.startsWith("4.4.4") && !release.startsWith("4.4.5") && !release.startsWith("4.4.6") && mtu < 1280) {
            Log.w(TAG, String.format(Locale.US, "Forcing MTU to 1280 instead of %d to workaround Android Bug #70916", mtu));
            b.setMtu(1280);
        } else {
            b.setMtu(mtu);
        }

        Collection<NetworkSpace.IpAddress> positiveIPv4Routes = collectIpList(routes);
        Collection<NetworkSpace.IpAddress> positiveIPv6Routes = collectIpList(routesV6);


        //Samsung devices on Android 5.0+ ignore DNS servers outside the VPN routes,
        //so a route to the first DNS server is added when none covers it
        if ("samsung".equals(Build.BRAND)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && dnsServers.size() >= 1) {
            // Only the first server is checked; an IPv6 address fails in CIDRIP and is skipped
            // silently, while other parse errors are logged.
            try {
                String primaryDNS = dnsServers.get(0); //support IPv4 address only
                CIDRIP dnsServerRoute = new CIDRIP(primaryDNS, 32);
                NetworkSpace.IpAddress dnsServer32 = new NetworkSpace.IpAddress(dnsServerRoute, true);
                boolean alreadyMatched = false;
                for (NetworkSpace.IpAddress dnsRoute : positiveIPv4Routes) {
                    if (dnsRoute.containsNet(dnsServer32))
                        alreadyMatched = true;
                }

                if (!alreadyMatched) {
                    Log.w(TAG, String.format("Warning Samsung Android 5.0+ devices ignore DNS servers outside the VPN range." +
                            " To enable DNS resolution a route to your DNS Server (%s) has been added.", dnsServers.get(0)));
                    positiveIPv4Routes.add(dnsServer32);
                }
            } catch (Exception e) {
                if (!dnsServers.get(0).contains(":"))
                    Log.e(TAG, "Error parsing DNS Server IP: " + dnsServers.get(0));
            }

        }

        //ignore multicast ip range
        NetworkSpace.IpAddress multicast = new NetworkSpace.IpAddress(new CIDRIP("224.0.0.0", 3), true);

        for (NetworkSpace.IpAddress route : positiveIPv4Routes) {
            try {
                if (multicast.containsNet(route)) {
                    Log.d(TAG, "ignore_multicast_route: " + route.toString());
                    continue;
                }

                // A route the Builder rejects is logged and skipped; the remaining routes are
                // still added.
                b.addRoute(route.getIPv4Address(), route.networkMask);
            } catch (IllegalArgumentException ia) {
                Log.e(TAG, "Route rejected;" + route + " " + ia.getLocalizedMessage());
            }
        }

        for (NetworkSpace.IpAddress route : positiveIPv6Routes) {
            try {
                b.addRoute(route.getIPv6Address(), route.networkMask);
            } catch (IllegalArgumentException ia) {
                Log.e(TAG, "Route rejected;" + route + " " + ia.getLocalizedMessage());
            }
        }

        if (domain != null)
            b.addSearchDomain(domain);


        int localIPv4Len = -1;
        String localIPv4 = "(not set)";
        if (localIp != null) {
            localIPv4 = localIp.mIp;
            localIPv4Len = localIp.len;
        }
        String localIPv6 = "(not set)";
        if (this.localIpv6 != null) {
            localIPv6 = this.localIpv6;
        }

        KLog.i(TAG, String.format("Local IPv4: %s/%d IPv6: %s MTU: %d", localIPv4, localIPv4Len,
                localIPv6, mtu));

        KLog.i(TAG, String.format("DNS server: %s, Domain: %s",
                TextUtils.join(", ", dnsServers),
                domain));
        KLog.i(TAG, String.format("Route: %s %s",
                TextUtils.join(", ", routes.getNetworks(true)),
                TextUtils.join(", ", routesV6.getNetworks(true))));

        KLog.i(TAG, String.format("Excluded route:%s %s",
                TextUtils.join(", ", routes.getNetworks(false)),
                TextUtils.join(", ", routesV6.getNetworks(false))));


        KLog.i(TAG, String.format("VpnService route table:%s %s",
                TextUtils.join(", ", positiveIPv4Routes),
                TextUtils.join(", ", positiveIPv6Routes)));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            configureBuilder(b);


        // On API 22 and up a null list lets the system use its default network underneath the VPN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            b.setUnderlyingNetworks(null);

        String sessionName = "QuikVPN";
        if (localIp != null && localIpv6 != null)
            sessionName = String.format("%s - %s, %s", "QuikVPN", localIp, localIpv6);
        else if (localIp != null)
            sessionName = String.format("%s - %s", "QuikVPN", localIp);
        else
            sessionName = String.format("%s - %s", "QuikVPN", localIpv6);

        b.setSession(sessionName);


        // No DNS Server, log a warning
        if (dnsServers.size() == 0)
            Log.w(TAG, "no dns");


        describeTunConfig();

        // Reset information
        dnsServers.clear();
        routes.clear();
        routesV6.clear();
        localIp = null;
        localIpv6 = null;
        domain = null;


        try {
            // establish returns the tun descriptor; any exception there becomes null, which
            // getTunFd reports as 0.
            return b.establish();
        } catch (Exception e) {
            Log.e(TAG, "tun open error: " + e.getMessage());
            return null;
        }
    }

    public final void stopOpenVpn3() {
        KLog.i(TAG, "stopOpenVPN3.");
        // The null check makes repeated calls no-ops, so onRevoke, onDestroy and the binder can
        // all call this safely.
        synchronized (lock) {
            if (this.client != null) {
                KLog.i(TAG, "stopOpenVPN3#stop.");
                this.client.stop();
                this.client = null;

                // The -100 timestamp is not forwarded; the callback receives connectTime, already
                // reset to -1.
                notifyConnectStatus(false, -100, null);
            }

            return;
        }
    }

    @Override
    public void setLocalIP(String local, String netmask, int mtu, String mode) {

        localIp = new CIDRIP(local, netmask);
        this.mtu = mtu;
        this.netmask = null;
        // Numeric value of the mask, compared with the local address in the block below.
        long mask = CIDRIP.getInt(netmask);

        if (localIp.len == 32 && !netmask.equals("255.255.255.255")) {
            // get netmask from ip
            // the ip in tun device not always the cidr. it's the ip/netmask
            // but the route in the route table is cidr
            int masklen;

            long calculated_mask;

            if ("net30".equals(mode)) {
                masklen = 30;
                calculated_mask = 0xfffffffffffffffcL;
            } else {
                masklen = 31;
                calculated_mask = 0xfffffffffffffffeL;
            }

            if ((mask & calculated_mask) == (localIp.getInt() & calculated_mask)) {
                localIp.len = masklen;
            } else {
                localIp.len = 32;
                if (!"p2p".equals(mode))
                    Log.w(TAG, "ip not cidr: " + local + "/" + netmask);
            }
        }

        if (("p2p".equals(mode) && localIp.len < 32) ||
                ("net30".equals(mode) && localIp.len < 30)) {
            Log.w(TAG, "ip looks like subnet: " + local + "/" + netmask);
        }

        // Configureation may not specify a default route on Android 5.0+, create a route for the subnet
        if (localIp.len <= 31 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CIDRIP route = new CIDRIP(localIp.mIp, localIp.len);
            route.normalise();
            addRoute(route, true);
        }

        // Stored only after the subnet route is added; the four-string addRoute compares gateways
        // against it.
        this.netmask = netmask;
    }

    public final void startOpenVpn(String serverIp, String port, String protocol) {
        synchronized (lock) {
            // The start time feeds the elapsed-time figure logged on CONNECTED.
            connectStartTime = System.currentTimeMillis();
            firstConnect = true;

            // A client still running from an earlier start is stopped before it is replaced.
            if (client != null) {
                client.stop();
            }
            client = new MyClient(this);

            //generate a device id ,and upload to server
            Map<String, String> extraHTTPHeaderMap = null;

            imei = AppInitializer.getImei();
            // The IV_IMEI header is sent only when a non-empty value is available; otherwise no
            // extra headers are passed.
            if (!StringUtils.isEmpty(imei)) {
                extraHTTPHeaderMap = new HashMap<String, String>();
                extraHTTPHeaderMap.put("IV_IMEI", imei);//手机标识
            }

            String configStr = OpenVPNConfig.getConfig(serverIp, port, protocol);

            client.setConfig(null, configStr, false, extraHTTPHeaderMap, true);

            // Credentials are the value from AppInitializer.getImei and the current token from
            // TokenTestController.
            client.setUserPW(AppInitializer.getImei(), TokenTestController.getInstance().getToken());

            if (callback != null) {
                try {
                    // Uses the serverIp field, which onStartCommand assigns before calling, not
                    // the parameter.
                    callback.onMessage(this.serverIp + " <to link> ");
                } catch (Exception e) {
                    KLog.e(TAG, "notify BeforeConnect failed ", e);
                }
            }

            // Started inside the lock, so a concurrent stopOpenVpn3 waits until the new client is
            // fully set up.
            client.start();
        }
    }


    public enum ConnectAction {
        idle,
        toConnect,
        toDisconnect
    }

    public enum ConnectStatus {
        uninit,
        disconnect,
        connecting,
        disconnecting,
        connected
    }


    @Override
    public void addRoutev6(String net, boolean included) {

        // Expects "address/prefix", e.g. fd00::/64; only UnknownHostException is caught, so the
        // input must contain a slash and a numeric prefix.
        String[] v6parts = net.split("/");
        try {
            Inet6Address ip = (Inet6Address) Inet6Address.getAllByName(v6parts[0])[0];
            int mask = Integer.parseInt(v6parts[1]);

            routesV6.addIPv6(ip, mask, included);
        } catch (UnknownHostException uh) {
            Log.e(TAG, "addRoutev6:" + uh.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void configureBuilder(Builder builder) {

    }

    // Notifies the registered callback of the connection status
    public void notifyConnectStatus(boolean isConnected, long timestamp, String msg) {
        // The timestamp argument is not forwarded; the callback receives connectTime, which is -1
        // whenever isConnected is false.
        connected = isConnected;
        if (!isConnected) connectTime = -1;
        if (callback != null) {
            try {
                // Callback failures are logged so that a broken client cannot interrupt the VPN
                // thread that reported the status.
                callback.notifyResult(connected, connectTime, msg);
            } catch (Exception e) {
                KLog.e(TAG, "notifyClientConnectStatus failed ", e);
            }
        }

    }

    /**
     * Binder for app components. unregisterCallback only drops the callback and leaves the tunnel
     * running.
     */
    public final class VpnBinder extends OpenVpnService.OpenVpnServiceStub {
        @Override
        public void unregisterCallback() {
            callback = null;
        }

        @Override
        public void registerCallback(ActivityCallback cb) {
            callback = cb;
        }

        @Override
        public void setProfile(String defaultName, String vpnProfile) {
            KLog.i(TAG, "startVPN.");

        }

        @Override
        public Map getConnectionInfo() {
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("ConnectStatus", connected);
            info.put("ConnectIpOrHost", serverIp);
            info.put("ConnectStart", connectTime);
            return info;
        }

        @Override
        public void stopVpn() {
            stopOpenVpn3();

        }
    }

    /**
     * Called through openvpnStopped; closes the retained tun descriptor once, clears it, then
     * stops the service.
     */
    public final void endVpnService() {
        KLog.i(TAG, "endVpnService.");
        if (tunFd != null) {
            try {
                tunFd.close();
            } catch (Exception e) {
                Log.e(TAG, "openvpn stopped exception:", e);
            }
            tunFd = null;
        }
        stopSelf();
        notifyConnectStatus(false, -99, "stopSelf");
    }

    /**
     * Returns only the included entries of the resolved IP list; below API 19 it also adds
     * original included ranges that were split away, unless an excluded piece lies inside them.
     */
    public Collection<NetworkSpace.IpAddress> collectIpList(NetworkSpace ns) {
        TreeSet<NetworkSpace.IpAddress> ipset = ns.generateIPList();

        Vector<NetworkSpace.IpAddress> result = new Vector<>();

        for (NetworkSpace.IpAddress route : ipset) {
            if (route.included)
                result.add(route);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            for (NetworkSpace.IpAddress positive : ns.mIpAddresses) {
                if (!positive.included)
                    continue;
                if (ipset.contains(positive))
                    continue;

                // A address from the original set has been removed
                // Now check if this address is included in the leftover pieces of the address
                boolean ipInSet = false;

                for (NetworkSpace.IpAddress included : ipset) {
                    if (!included.included && positive.containsNet(included))
                        ipInSet = true;
                }

                if (!ipInSet) {
                    result.add(positive);
                }
            }


        }
        return result;
    }

    /**
     * Accepts names starting with "tun", the literal "(null)" and this service's own tun name;
     * null gives false.
     */
    public final boolean isTunInterface(String device) {
        return device != null && (device.startsWith("tun") || "(null)".equals(device) || "vpnservice-tun".equals(device));
    }

}
