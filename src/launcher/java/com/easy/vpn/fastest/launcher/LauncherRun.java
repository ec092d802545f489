/*
 * Runs the app under Robolectric against local servers and prints what the main screen shows.
 * run() creates a temporary work directory, writes the remote config and the server list, starts
 * the back-end, and optionally starts a TLS front. It then builds MainActivity and waits until the
 * app has signed in and loaded its configs. With a protocol it connects through the server picker,
 * then prints the screen, saves it as a PNG and disconnects. Waiting is done by waitFor, which
 * alternates real sleeps, so okhttp and server threads can work, with idling the main looper, so
 * their posted results reach the views.
 */
package com.easy.vpn.fastest.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.MainActivity;
import com.easy.vpn.fastest.host.BackendServer;
import com.easy.vpn.fastest.host.VpnServer;
import com.easy.vpn.fastest.serverlist.ServerSelectActivity;
import com.easy.vpn.ssltunnel.service.StunnelIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import app.config.AppConfig;
import app.vpnservice.control.TokenTestController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher's single run; see Launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherRun {
    /**
     * Set only by startTlsFront, so it stays null unless the protocol is stunnel; the finally
     * block ends the process.
     */
    private Process tlsFront;

    @Test
    public void run() throws Exception {
        // Null means no connection is attempted; any other value is passed to connect as the
        // protocol to look for in the picker.
        String proto = System.getProperty("launcher.connect");
        File work = Files.createTempDirectory("launcher").toFile();
        // The VPN server is closed by try-with-resources after the finally block below has stopped
        // everything else; its port field goes into every server entry.
        try (VpnServer vpn = new VpnServer(0)) {
            File servers = new File(work, "servers.json");
            File config = new File(work, "config.json");
            // The back-end serves this file as the remote config; the wait at 214 ends once the
            // app holds at least one of its keys.
            Files.writeString(config.toPath(), "{\"result\":0,\"bssVersion\":1,\"bssCode\":\"vpn\",\"configs\":"
                    + "{\"rate_interval\":\"20\",\"ad_enabled\":\"1\",\"notice\":\"welcome\"}}");
            BackendServer backend = new BackendServer(servers, config, new File(work, "backend")).start();
            // The app is created at its first use: first the clock moves to a device's uptime of a
            // few minutes, past the config refresh throttle, as on a device that has been on a while.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
            // Only "stunnel" starts the TLS front; for null, "udp" or "tcp" the port is 0 and the
            // JP entry is left out of the list.
            int tlsPort = proto == null || !"stunnel".equals(proto) ? 0 : startTlsFront(work, vpn.port);
            // Written before the activity is built at 210, so the list is in place before the
            // app's first request; two or three entries all point at 127.0.0.1.
            Files.writeString(servers.toPath(), "[" + entry("US", vpn.port, "udp") + "," + entry("SG", vpn.port, "tcp")
                    + (tlsPort == 0 ? "" : "," + entry("JP", tlsPort, "stunnel")) + "]");
            try {
                // setup() drives the activity through create, start and resume, so its first
                // requests are already queued when the waits begin.
                ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
                MainActivity activity = controller.get();
                // The first list request is refused without a token; the app then signs in.
                waitFor(() -> !TextUtils.isEmpty(TokenTestController.getInstance().getToken()));
                waitFor(() -> AppConfig.configMgr.getConfigs().size() > 0);
                if (proto != null) {
                    connect(activity, proto);
                }
                print(activity);
                // The relative default resolves against the process's working directory;
                // saveScreen creates missing parent directories.
                saveScreen(activity, new File(System.getProperty("launcher.screen", "target/screen.png")));
                if (proto != null) {
                    // Tapping the same control while connected disconnects; the wait then ends
                    // when the status text equals the Disconnected string.
                    activity.loadingProgress.performClick();
                    waitFor(() -> activity.getString(R.string.Disconnected).equals(text(activity, R.id.textViewStatusText)));
                    System.out.println("after disconnect: " + text(activity, R.id.textViewStatusText));
                }
                controller.pause().stop().destroy();
            } finally {
                // Runs even when a step above throws, so the tunnel, the back-end and the TLS
                // process do not outlive the run.
                StunnelIntentService.stopTunnel(org.robolectric.RuntimeEnvironment.getApplication());
                backend.stop();
                if (tlsFront != null) {
                    tlsFront.destroy();
                }
            }
        }
    }

    private static String entry(String locale, int port, String proto) {
        return String.format("{\"locale\":\"%s\",\"ip\":\"127.0.0.1\",\"desc\":\"%s\",\"proto\":\"%s\",\"port\":\"%d\"}",
                locale, proto, proto, port);
    }

    /** Picks the stand-in server of that protocol in the server picker, then taps connect. */
    private static void connect(MainActivity activity, String proto) throws Exception {
        activity.findViewById(R.id.select_button).performClick();
        // Takes the intent the select button started, so the same request can carry the picker's
        // result back at 254.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        waitFor(() -> activity.serverListFetched);
        ServerSelectActivity picker = Robolectric.buildActivity(ServerSelectActivity.class, request.intent).setup().get();
        int row = 0;
        // The list position is the index plus one, and the last server whose protocol matches
        // wins; with no match, row stays 0.
        for (int i = 0; i < picker.servers.size(); i++) {
            if (proto.equals(picker.servers.get(i).getProto())) {
                row = i + 1;
            }
        }
        ((ListView) picker.findViewById(R.id.server_list)).performItemClick(null, row, row);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        activity.loadingProgress.performClick();
        // The user grants the system's VPN consent when it is asked for (request 1).
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                || !activity.getString(R.string.connecting).equals(text(activity, R.id.textViewStatusText)));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // consent is null when the status changed first; only request code 1 is answered with
        // RESULT_OK.
        if (consent != null && consent.requestCode == 1) {
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        waitFor(() -> !activity.getString(R.string.connecting).equals(text(activity, R.id.textViewStatusText)));
        // Lets two seconds pass both in real time and on the main looper's clock, so work
        // scheduled within that span runs before the screen is printed.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The VPN server's TLS end for stunnel: Debian's stunnel4 in server mode, with a
     * fresh certificate that the app gets installed as server.crt and client.pem.
     */
    private int startTlsFront(File work, int vpnPort) throws Exception {
        // Makes a one-day self-signed RSA certificate with an unencrypted key in the work
        // directory.
        run(work, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem",
                "-subj", "/CN=stunnel", "-days", "1");
        // server.pem is the key followed by the certificate; the same text is installed in the
        // app's files/v4 as client.pem, with the bare certificate as server.crt.
        String pem = Files.readString(new File(work, "key.pem").toPath()) + Files.readString(new File(work, "cert.pem").toPath());
        Files.writeString(new File(work, "server.pem").toPath(), pem);
        File installed = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "v4");
        installed.mkdirs();
        Files.writeString(new File(installed, "client.pem").toPath(), pem);
        Files.copy(new File(work, "cert.pem").toPath(), new File(installed, "server.crt").toPath());
        int port;
        // The socket is closed before the port is handed over, so the port is free when chosen but
        // is not held for the TLS process.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // foreground = yes keeps the process attached, so destroy() in run's finally ends it.
        Files.writeString(new File(work, "front.conf").toPath(), "foreground = yes\n[vpn]\naccept = 127.0.0.1:" + port
                + "\nconnect = 127.0.0.1:" + vpnPort + "\ncert = " + work + "/server.pem\n");
        tlsFront = new ProcessBuilder("stunnel4", "front.conf").directory(work).redirectErrorStream(true)
                .redirectOutput(new File(work, "front.log")).start();
        // Gives the process time to start listening; nothing checks that it did.
        Thread.sleep(500);
        return port;
    }

    private static void run(File dir, String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; a
        // non-zero exit throws with the command line.
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed");
        }
    }

    private static void print(MainActivity activity) {
        System.out.println("status: " + text(activity, R.id.textViewStatusText));
        // The protocol in parentheses is added only once a server has been selected.
        System.out.println("server: " + text(activity, R.id.tv_server_name)
                + (activity.selectedServer == null ? "" : " (" + activity.selectedServer.getProto() + ")"));
        System.out.println("timer: " + text(activity, R.id.connect_time));
        System.out.println("remote config: " + AppConfig.configMgr.getConfigs().size() + " keys "
                + new java.util.TreeSet<>(AppConfig.configMgr.getConfigs().keySet()));
    }

    private static String text(MainActivity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void saveScreen(MainActivity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; Bitmap.createBitmap throws when the width or height
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds, at least 30 seconds, without failing; the next step then sees
        // whatever state has been reached.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
