/*
 * Exercises the VPN service end to end against a local VpnServer, with ShadowVpnBuilder capturing
 * the tunnel settings. setUp starts and binds the service the way the main screen does, then
 * registers a callback that turns each notifyResult into a "true ..." or "false ..." string in a
 * queue and records the timestamp of successful connects. Tests start connects through
 * TokenTestController and send actions as startService intents, then block on that queue with
 * await. tearDown stops the client, closes the server and resets the static flags that tests may
 * set.
 */
package com.easy.vpn.fastest.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.VPNApplication;
import com.easy.vpn.fastest.host.ShadowVpnBuilder;
import com.easy.vpn.fastest.host.VpnServer;
import com.easy.vpn.fastest.launcher.AndroidHost;
import com.easy.vpn.fastest.openvpn3.ClientAPI_LogInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.account.SignInClient;
import app.vpnservice.ActivityCallback;
import app.vpnservice.OpenVpnService;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.init.AppInitializer;
import app.vpnservice.util.prefs.FeatureFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class OpenVPNServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each report is ok, a space, then the message; a blocking queue lets the test thread wait for
     * callbacks that arrive on other threads.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private VpnServer server;
    private OpenVPNService service;
    private OpenVpnService binder;
    /**
     * Timestamp of the latest successful report, compared later with the service's ConnectStart
     * entry.
     */
    private long connectStart;

    @Before
    public void setUp() throws Exception {
        // The port the server uses is read back from server.port when connecting.
        server = new VpnServer(0);
        // Installs a token obtained by signing in with the device id, for the controller to use on
        // later connects.
        TokenTestController.getInstance().setToken(SignInClient.signIn(AppInitializer.getImei()));
        // As MainActivity.onCreate: start, bind without auto-create, register the callback.
        Intent intent = new Intent(app, OpenVPNService.class);
        app.startService(intent);
        // Flags of 0 mean no BIND_AUTO_CREATE, so the bind depends on the startService call above
        // having created the service.
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                binder = OpenVpnService.OpenVpnServiceStub.asInterface(b);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Robolectric delivers onServiceConnected on the main looper, so it must be drained before
        // binder is used.
        idle();
        // Tests read fields and call methods on this instance directly, alongside the binder.
        service = AndroidHost.service(OpenVPNService.class);
        binder.registerCallback(new ActivityCallback.ActivityCallbackStub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void notifyResult(boolean ok, long timestamp, String msg) {
                // Only successful reports update connectStart; every report, successful or not,
                // goes into the queue.
                if (ok) {
                    connectStart = timestamp;
                }
                results.add(ok + " " + msg);
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void notifyStatus(String errStr, boolean hasError) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Static flags outlive a test, so they are cleared here before the next one runs.
        VPNApplication.stressFlag = false;
        TokenTestController.getInstance().setFailTokenTest(false);
        // Stops any client a test left running, then releases the server.
        service.stopOpenVpn3();
        server.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect(String proto) {
        // Starts a session to the local server over the given protocol; draining the looper lets
        // the service work that follows run.
        TokenTestController.getInstance().createBindIntent(app, "127.0.0.1", String.valueOf(server.port), proto);
        idle();
    }

    private void send(String action) {
        // Actions get the package prefix, so send("PAUSE_VPN") delivers
        // com.easy.vpn.fastest.PAUSE_VPN to the service.
        app.startService(new Intent(app, OpenVPNService.class).setAction("com.easy.vpn.fastest." + action));
        idle();
    }

    /** Waits for a report starting with prefix, skipping others. */
    private String await(String prefix) throws InterruptedException {
        String r;
        // Each poll waits up to 15 s, so unrelated reports keep the wait going, and only 15 s
        // without any report ends it with an AssertionError.
        while ((r = results.poll(15, TimeUnit.SECONDS)) != null) {
            if (r.startsWith(prefix)) {
                return r;
            }
        }
        throw new AssertionError("no report " + prefix);
    }

    @Test
    public void startVpnConnectsAndDisconnectVpnReportsFalse() throws Exception {
        // The app's own package is installed and the other is not, so only the app's package ends
        // up in disallowedApplications.
        FeatureFlags.setExcludedPackages(new String[]{app.getPackageName(), "not.installed.app"});
        connect("tcp");
        // A success with an empty message yields exactly "true ".
        assertEquals("true ", await("true"));
        assertTrue(connectStart > 0);
        ShadowVpnBuilder tun = ShadowVpnBuilder.established;
        assertEquals(Collections.singletonList("10.8.0.2/24"), tun.addresses);
        // 10/8 split around the excluded 10.9/16; the multicast route is left out.
        assertEquals(Arrays.asList("10.0.0.0/13", "10.8.0.0/16", "10.10.0.0/15", "10.12.0.0/14", "10.16.0.0/12",
                "10.32.0.0/11", "10.64.0.0/10", "10.128.0.0/9"), tun.routes);
        assertEquals(Collections.singletonList("10.8.0.1"), tun.dnsServers);
        assertEquals(Collections.singletonList("vpn.example"), tun.searchDomains);
        assertEquals(Collections.singletonList(app.getPackageName()), tun.disallowedApplications);
        assertEquals(1400, tun.mtu);
        // The session name joins the app label with the assigned address.
        assertEquals("QuikVPN - 10.8.0.2/24", tun.session);

        send("DISCONNECT_VPN");
        // A stop reports failure with a null message, which string concatenation turns into "false
        // null".
        await("false null");
        // A single server session shows the disconnect was not followed by a reconnect.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void secondStartStopsTheRunningClient() throws Exception {
        connect("tcp");
        await("true");
        connect("tcp");
        await("true");
        // The replaced client thread may take a while to exit, so the count is polled for up to
        // about five seconds (50 × 100 ms).
        for (int i = 0; i < 50 && clientThreads() > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, clientThreads());
    }

    private static long clientThreads() {
        // Counts live threads by the client thread's name across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "OpenVPNClientThread".equals(t.getName())).count();
    }

    @Test
    public void refusedTokenWithoutInfoIsTokenExpiry() throws Exception {
        // With the token check failing and no refusal info from the server, the failure is
        // reported as token expiry.
        TokenTestController.getInstance().setFailTokenTest(true);
        connect("udp");
        assertEquals("false AUTH_FAIL_TOKEN_EXPIRED", await("false AUTH"));
    }

    @Test
    public void handshakeRefusalReportsSslError() throws Exception {
        // The server's refusal info changes the outcome: with the handshake tag the report carries
        // the ssl_error text instead of token expiry.
        server.refuseInfo = "[AUTH_FAIL_FOR_HANDSHAKE]";
        TokenTestController.getInstance().setFailTokenTest(true);
        connect("udp");
        assertEquals("false " + app.getString(R.string.ssl_error), await("false " + app.getString(R.string.ssl_error)));
    }

    @Test
    public void unreachableNetworkStopsWithNetworkError() throws Exception {
        connect("udp");
        await("true");
        // Feeds a transport error line into the client's log; the service must turn it into a
        // failure report carrying network_error_1.
        service.client.log(new ClientAPI_LogInfo("Transport error: Network is unreachable"));
        String error = "false " + app.getString(R.string.network_error_1);
        assertEquals(error, await(error));
    }

    @Test
    public void pauseAndResumeChangeNothing() throws Exception {
        connect("udp");
        await("true");
        send("PAUSE_VPN");
        send("RESUME_VPN");
        Map<?, ?> info = binder.getConnectionInfo();
        assertEquals(true, info.get("ConnectStatus"));
        assertEquals("127.0.0.1", info.get("ConnectIpOrHost"));
        assertEquals(connectStart, info.get("ConnectStart"));
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));

        // Stopping through the binder reports the same way as the disconnect action; unregistering
        // then clears the service's callback field.
        binder.stopVpn();
        await("false null");
        assertEquals(false, binder.getConnectionInfo().get("ConnectStatus"));
        binder.unregisterCallback();
        assertNull(service.callback);
    }

    @Test
    public void stressFlagReconnectsAfterDisconnect() throws Exception {
        // With stressFlag on, the service connects again after the disconnect, so the reports run
        // true, false, true and the server sees two sessions.
        VPNApplication.stressFlag = true;
        connect("udp");
        await("true");
        await("false null");
        await("true");
        VPNApplication.stressFlag = false;
        assertEquals(2, server.sessions.size());
    }

    @Test
    public void setLocalIpTakesPeerAsNetmaskForNet30AndP2p() {
        OpenVPNService s = service;
        s.setLocalIP("10.8.0.6", "10.8.0.5", 1500, "net30");
        assertEquals("10.8.0.6/30", s.localIp.toString());
        s.setLocalIP("10.8.0.6", "10.8.0.9", 1500, "net30");
        assertEquals("10.8.0.6/32", s.localIp.toString());
        s.setLocalIP("10.8.0.6", "10.8.0.7", 1500, "p2p");
        assertEquals("10.8.0.6/31", s.localIp.toString());
        s.setLocalIP("10.8.0.6", "10.8.0.5", 1400, "p2p");
        assertEquals("10.8.0.6/32", s.localIp.toString());
        // The raw peer string is kept as netmask, and the most recent MTU wins.
        assertEquals("10.8.0.5", s.netmask);
        assertEquals(1400, s.mtu);
        // The calls that found a shared block also added it as an included route: the /30 and the
        // /31 from the first and third calls.
        assertEquals("[10.8.0.4/30, 10.8.0.6/31]", s.routes.getNetworks(true).toString());
    }

    @Test
    public void addRouteIncludesByDeviceOrGateway() {
        OpenVPNService s = service;
        // Before any local address is set, the route is ignored.
        s.addRoute("10.50.0.0", "255.255.0.0", "10.8.0.1", "wlan0");
        assertTrue(s.routes.mIpAddresses.isEmpty());
        // A subnet setup adds the local /24 as an included route.
        s.setLocalIP("10.8.0.2", "255.255.255.0", 1500, "subnet");
        s.addRoute("10.50.0.0", "255.255.0.0", "10.8.0.1", "wlan0");
        s.addRoute("10.51.0.0", "255.255.0.0", "192.168.1.1", "wlan0");
        s.addRoute("10.52.0.7", "255.255.0.0", "192.168.1.1", "tun0");
        s.addRoute("10.53.0.0", "255.255.0.0", "255.255.255.255", "wlan0");
        s.setLocalIP("10.8.0.6", "10.8.0.5", 1500, "p2p");
        s.addRoute("10.54.0.0", "255.255.0.0", "10.8.0.5", "wlan0");
        assertEquals("[10.8.0.0/24, 10.50.0.0/16, 10.52.0.0/16, 10.53.0.0/16, 10.54.0.0/16]", s.routes.getNetworks(true).toString());
        // 10.51/16 goes via an outside gateway on wlan0, so it is the only excluded route.
        assertEquals("[10.51.0.0/16]", s.routes.getNetworks(false).toString());
    }
}
