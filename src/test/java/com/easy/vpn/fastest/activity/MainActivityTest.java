/*
 * Exercises the main VPN screen under Robolectric: server picking, the consent request, connecting
 * through a local VpnServer, the connect-timeout fallback, a stunnel start with a generated
 * certificate, rating, exit, the banner, token expiry and the hidden test menus. setUp resets
 * preferences and the host for each test. Each test then saves a server and opens the screen
 * through launch, which stores the controller in a static field that tearDown uses to destroy the
 * screen. Work on other threads is awaited by waitFor, which alternates sleeping with idling the
 * main looper.
 */
package com.easy.vpn.fastest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.VPNApplication;
import com.easy.vpn.fastest.host.VpnServer;
import com.easy.vpn.fastest.serverlist.ServerOption;
import com.easy.vpn.fastest.serverlist.ServerSelectActivity;
import com.easy.vpn.fastest.utils.rate.RateInfo;
import com.easy.vpn.fastest.service.OpenVPNService;
import com.easy.vpn.ssltunnel.service.StunnelIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.account.SignInClient;
import app.prefs.AppPreferences;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.init.AppInitializer;
import app.vpnservice.ui.base.AppSettings;
import app.vpnservice.util.prefs.FeatureFlags;
import app.vpnservice.util.rate.RateStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two servers in one locale with different protocols, stunnel first and udp second; the
     * timeout test starts on the udp entry and expects a switch to the stunnel one.
     */
    private static final String BUILT_IN = "[{\"locale\":\"SG\",\"ip\":\"203.0.113.10\",\"desc\":\"1\",\"proto\":\"stunnel\",\"port\":\"443\"},"
            + "{\"locale\":\"SG\",\"ip\":\"203.0.113.11\",\"desc\":\"2\",\"proto\":\"udp\",\"port\":\"1194\"}]";

    /**
     * Static so that launch can set it and tearDown can reach it; every test here calls launch, so
     * tearDown always finds this test's controller.
     */
    private static ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        AppPreferences.setInstance(null);
        com.easy.vpn.fastest.launcher.AndroidHost.reset();
    }

    @After
    public void tearDown() {
        // The connect test destroys the screen itself, so the second destroy is skipped.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds a server record from the same JSON keys as BUILT_IN, with a fixed US locale and
     * description.
     */
    static ServerOption server(String ip, String port, String proto) throws Exception {
        return new ServerOption(new JSONObject().put("locale", "US").put("ip", ip).put("desc", "t").put("proto", proto).put("port", port));
    }

    /** Opens the screen with the given server saved, after the service has reported once. */
    static MainActivity launch(ServerOption saved) {
        // The server is saved before setup, so the screen can start with it already selected.
        FeatureFlags.saveSelectedServer(saved);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 150 times, 100 ms apart (about 15 seconds), idling the main looper each round so
     * that callbacks posted from other threads run; the final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String status(MainActivity activity) {
        return activity.statusText.getText().toString();
    }

    @Test
    public void pickedServerIsSavedAndShownButRefusedWhileConnected() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        activity.findViewById(R.id.select_button).performClick();
        // The select button must start the picker for a result, using its fixed request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38183, request.requestCode);

        ServerSelectActivity picker = Robolectric.buildActivity(ServerSelectActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.server_list);
        // The test expects list position 2 to yield picker.servers.get(1), one ahead of the list
        // index.
        list.performItemClick(null, 2, 2);
        // The picker's result code and intent are handed back to the main screen by hand, since
        // the two run under separate controllers.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ServerOption picked = picker.servers.get(1);
        assertEquals(picked, activity.selectedServer);
        assertEquals(picked, FeatureFlags.getSelectedServer());
        assertEquals(picked.getName(), ((TextView) activity.findViewById(R.id.tv_server_name)).getText().toString());

        // Forcing the connected state shows that the select button then starts nothing and shows a
        // toast instead.
        activity.connectStatus = OpenVPNService.ConnectStatus.connected;
        activity.findViewById(R.id.select_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.select_only_at_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConsentShowsNoAuth() throws Exception {
        // A non-null prepare result means VPN consent is needed, so the tap must start the consent
        // intent with request code 1; cancelling it gives the failure status and the no-auth
        // toast.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        activity.loadingProgress.performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.connect_fail), status(activity));
        assertEquals(activity.getString(R.string.no_auth_start_vpn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapConnectsThroughEngineTimerRunsSecondTapDisconnects() throws Exception {
        // The local VpnServer is closed by try-with-resources, and its port goes into the saved
        // server so that the connect targets it.
        try (VpnServer vpn = new VpnServer(0)) {
            // A token from signing in with the device id is stored before connecting.
            TokenTestController.getInstance().setToken(SignInClient.signIn(AppInitializer.getImei()));
            // A null prepare result means consent is already granted, so the tap connects without
            // asking.
            ShadowVpnService.setPrepareResult(null);
            MainActivity activity = launch(server("127.0.0.1", String.valueOf(vpn.port), "udp"));
            activity.loadingProgress.performClick();
            waitFor(() -> activity.getString(R.string.connected).equals(status(activity)));
            // Waits over a second of real time and then advances the looper clock by one second,
            // so the connect timer has ticked away from 00:00:00.
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertNotEquals("00:00:00", activity.connectTimeView.getText().toString());

            activity.loadingProgress.performClick();
            waitFor(() -> activity.getString(R.string.Disconnected).equals(status(activity)));

            // Both bindings, the application context's from onCreate and the screen's from the
            // connect, are released.
            controller.pause().stop().destroy();
            assertFalse(shadowOf(activity.getApplication()).getBoundServiceConnections().contains(activity.serviceConnection));
        }
    }

    @Test
    public void connectAfterPickerGaveNoServerToastsNoServer() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        activity.findViewById(R.id.select_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result with an empty intent carries no server, so the later connect tap has none
        // to use.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        activity.loadingProgress.performClick();
        assertEquals(activity.getString(R.string.no_server_select), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeoutSwitchesToServerOfAnotherProto() throws Exception {
        FeatureFlags.setServerJson(BUILT_IN);
        MainActivity activity = launch(FeatureFlags.getServerList().get(1));
        // Marks the service as not having responded, so that after the looper advances 20 seconds
        // the timeout switches to the other protocol's server and saves it as the selection.
        activity.serviceResponded = false;
        activity.startConnectTimeout();
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertEquals("stunnel", activity.selectedServer.getProto());
        assertEquals(activity.selectedServer, FeatureFlags.getSelectedServer());
    }

    @Test
    public void tunnelUpForSelectedServerAsksConsent() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "5555", "stunnel"));
        // Certificates go under files/v4: the openssl command makes a self-signed key and
        // certificate, and both are then joined into client.pem, so openssl must be on the path.
        File dir = new File(activity.getFilesDir(), "v4");
        dir.mkdirs();
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem",
                "-out", "server.crt", "-subj", "/CN=stunnel", "-days", "1").directory(dir).redirectErrorStream(true).start();
        // Output is drained before waitFor so the process cannot block on a full pipe, and exit
        // code 0 is required.
        openssl.getInputStream().readAllBytes();
        assertEquals(0, openssl.waitFor());
        Files.write(new File(dir, "client.pem").toPath(), (Files.readString(new File(dir, "key.pem").toPath())
                + Files.readString(new File(dir, "server.crt").toPath())).getBytes());
        // Consent is needed, so once the tunnel is up the connect asks for it; the test waits for
        // that request with request code 1.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        try {
            activity.loadingProgress.performClick();
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        } finally {
            // The tunnel is stopped even when an assert fails, so it does not outlive the test.
            StunnelIntentService.stopTunnel(activity);
        }
    }

    @Test
    public void tunnelFailureShowsConnectFail() throws Exception {
        // No installed certificates: the hidden assets are not decoded and the tunnel fails.
        MainActivity activity = launch(server("127.0.0.1", "5555", "stunnel"));
        // Records every status text that is set, because the failure text may be replaced before
        // waitFor checks it.
        List<String> shown = new ArrayList<>();
        activity.statusText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        activity.loadingProgress.performClick();
        waitFor(() -> shown.contains(activity.getString(R.string.connect_fail)));
        assertEquals(OpenVPNService.ConnectStatus.disconnect, activity.connectStatus);
    }

    @Test
    public void rateNowOpensDialogAndSavesRating() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        activity.findViewById(R.id.rate_now).performClick();
        assertTrue(activity.rateDialog.isShowing());
        ViewGroup stars = activity.rateDialog.getContentView().findViewById(R.id.rate_stars);
        // Child 3 is the fourth star, so submitting saves a rating of 4 and closes the dialog.
        stars.getChildAt(3).performClick();
        activity.rateDialog.getContentView().findViewById(R.id.rate_submit).performClick();
        assertEquals(4, RateStore.load().lastRateValue);
        assertTrue(!activity.rateDialog.isShowing());
    }

    @Test
    public void connectedTwentySecondsRunsFlowThenRateDialog() throws Exception {
        // A fresh RateInfo and the rate test setting let maybeShowInterstitial(20) lead to the
        // rate dialog, after which the stored residueTimes must read 2.
        RateStore.save(new RateInfo());
        AppSettings.getInstance().setRateTestEnabled(true);
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        activity.maybeShowInterstitial(20);
        idle();
        assertTrue(activity.rateDialog.isShowing());
        assertEquals(2, RateStore.load().residueTimes);
    }

    @Test
    public void backShowsExitDialogAndLeaveFinishes() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        // Back does not finish at once; it shows the exit dialog, whose leave button finishes the
        // screen.
        activity.onBackPressed();
        assertTrue(activity.exitDialog.isShowing());
        activity.exitDialog.getContentView().findViewById(R.id.exit_leave).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerIsAddedAndLoaded() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        // After setup the banner view must be the container's first child and must have a load
        // response.
        assertSame(activity.adView, activity.adContainer.getChildAt(0));
        assertNotNull(activity.adView.getResponseInfo());
    }

    @Test
    public void expiredTokenDisconnectsAndSignsInAgain() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        // A stale token plus the expired-token reason must make the screen disconnect, sign in
        // again, store a valid token and show the login toast.
        TokenTestController.getInstance().setToken("stale");
        activity.connectStatus = OpenVPNService.ConnectStatus.connected;
        activity.updateConnectStatus(false, 0, "AUTH_FAIL_TOKEN_EXPIRED");
        assertEquals(OpenVPNService.ConnectStatus.disconnect, activity.connectStatus);
        assertEquals(activity.getString(R.string.Disconnected), status(activity));
        assertTrue(SignInClient.isValid(TokenTestController.getInstance().getToken()));
        assertEquals(activity.getString(R.string.login_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stressMenuItemTogglesFlagAndTitle() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.stress_test);
        // Each selection flips VPNApplication.stressFlag and swaps the item title between two
        // labels; the handler returns true to consume the event.
        assertTrue(activity.onOptionsItemSelected(item));
        assertTrue(VPNApplication.stressFlag);
        assertEquals("停止压测", item.getTitle().toString());
        activity.onOptionsItemSelected(item);
        assertFalse(VPNApplication.stressFlag);
        assertEquals("启动压测", item.getTitle().toString());
    }

    @Test
    public void fiveTitleTapsOpenTestSettings() throws Exception {
        MainActivity activity = launch(server("127.0.0.1", "1194", "udp"));
        // Four title taps start nothing; the fifth opens the test settings screen.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.title_tv).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.title_tv).performClick();
        assertEquals(TestSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
