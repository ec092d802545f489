/*
 * Runs a stunnel client as a child process for one remote endpoint and reports its state as
 * StunnelStatusEvent posts through MessageDispatcher. start prepares files under a fixed base
 * directory in the app files dir: the extracted executable, two credential files decoded from
 * assets, and a per-endpoint config. It then launches the binary in the endpoint directory and
 * blocks until it exits. Two reader threads scan stdout and stderr for known lines. The pid file
 * named in the config is shared by start, stop and isRunning, while host and port hold the
 * endpoint of the latest start.
 */
package app.stunnel;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.easy.vpn.ssltunnel.service.StunnelIntentService;

import app.decode.AssetDecoder;
import app.vpntunnel.event.StunnelStatusEvent;
import lib.sly.core.dispatch.MessageDispatcher;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Locale;

import tv.athena.klog.api.KLog;

public class StunnelManager {
    public static final String TAG = "ssltunnel " + StunnelManager.class.getSimpleName();
    /**
     * Handle of the launched stunnel, set by start and never cleared in this class; isRunning
     * needs both this and the pid file.
     */
    public Process process;
    /**
     * Endpoint of the latest start, set just before launch and reset to null when start fails;
     * isRunningFor compares against these.
     */
    public String host;
    public String port;

    /**
     * 获取tag标签
     */
    public static String getTag() {
        return StunnelManager.TAG;
    }

    /**
     * Runs the asset through AssetDecoder.decode and writes the result to the base dir plus
     * toName; an existing file is kept as is and never refreshed.
     */
    public static void decodeAssetFile(Context ctx, String assetName, String toName) throws Exception {
        File toFile = new File(getBaseDir(ctx) + toName);
        if (toFile.exists()){
            return;
        }
        // mkdir creates one level only, which here is the base dir inside the app files directory.
        toFile.getParentFile().mkdir();
        InputStream is = ctx.getAssets().open(assetName);
        try (Source assetStream = Okio.buffer(Okio.source(AssetDecoder.decode(is)))) {
            try (BufferedSink fileStream = Okio.buffer(Okio.sink(toFile))) {
                fileStream.writeAll(assetStream);
                KLog.i(TAG, "decode %s successfully", assetName);
            }
        } catch (Exception e) {
            // Removes a partial output so the exists check does not treat it as complete on the
            // next call.
            if (toFile.exists()) {
                toFile.delete();
            }
            // Only the message is kept; the original exception is not attached as the cause.
            throw new Exception("decode file exception:" + e.getMessage());
        }
    }

    // create a stunnel config text file
    public static void writeConfigFile(Context ctx, String stunnelSrvIP, String stunnelSrvPort)
            throws Exception {
        // An existing config for this endpoint is reused as is and never rewritten; a failed write
        // leaves none.
        File cf = new File(getBaseDir(ctx) + getInstanceDir(stunnelSrvIP, stunnelSrvPort) + "/config.conf");
        if (cf.exists()) {
            return;
        }
        KLog.i(TAG, "to create config file:" + cf.getAbsolutePath());
        cf.getParentFile().mkdir();
        try (BufferedSink out = Okio.buffer(Okio.sink(cf))) {
            // foreground keeps stunnel attached, so start's waitFor lasts for its lifetime and its
            // output reaches the reader threads; the pid path is the one stop and isRunning read.
            out.writeUtf8("foreground = yes\nclient = yes\npid = ");
            out.writeUtf8(getPidFilePath(ctx));
            out.writeUtf8("\n\n[openvpn]\n");
            out.writeUtf8("client=yes\n");
            out.writeUtf8("accept=127.0.0.1:1194\n");
            out.writeUtf8(String.format("connect=%s:%s\n", stunnelSrvIP, stunnelSrvPort, Locale.ENGLISH));
            // getBaseDir already ends in "/", so these paths contain "//"; certificate and key
            // both come from client.pem, decoded from dataA.txt.
            out.writeUtf8(String.format("cert = %s/%s\n", getBaseDir(ctx), "client.pem"));
            out.writeUtf8(String.format("key = %s/%s\n", getBaseDir(ctx), "client.pem"));
            out.writeUtf8("verify=3\n");
            out.writeUtf8(String.format("CAfile = %s/%s\n", getBaseDir(ctx), "server.crt"));
        } catch (IOException e) {
            KLog.e(TAG, "Failed config file creation: ", e);
            // A truncated config would be reused by the exists check above, so it is removed.
            cf.delete();
            throw new Exception("setup config exception");
        }
    }

    /**
     * Gives filesDir plus "/v4/" with a trailing slash, so callers append names directly, e.g.
     * ".../files" becomes ".../files/v4/".
     */
    public static String getBaseDir(Context ctx) {
        return String.format("%s/v%d/", ctx.getFilesDir().getPath(), 4);
    }

    public static String getInstanceDir(String stunnelSrvIP, String stunnelSrvPort) {
        return String.format("%s_%s", stunnelSrvIP.replaceAll("\\.", "_"), stunnelSrvPort);
    }

    /**
     * Copies the asset byte for byte without decoding; skips when the target already exists.
     */
    public static void extractAsset(Context ctx, String assetName, boolean exe) throws Exception {
        File outputFile = new File(getBaseDir(ctx) + assetName);
        if (outputFile.exists()) {
            // already extracted
            return;
        }
        outputFile.getParentFile().mkdir();

        AssetManager am = ctx.getAssets();
        try (
                Source assetStream = Okio.buffer(Okio.source(am.open(assetName)));
                BufferedSink fileStream = Okio.buffer(Okio.sink(outputFile))) {

            fileStream.writeAll(assetStream);
            if (exe) {
                // Needed so Runtime.exec can launch the extracted binary.
                outputFile.setExecutable(true);
            }

            KLog.i(TAG, "Extracted %s successfully", assetName);
        } catch (Exception e) {
            // Removes a partly written file so the exists check above does not keep it.
            outputFile.delete();
            throw new Exception("exact file exception");
        }
    }

    /**
     * Blocks the calling thread until stunnel exits; success is reported only by a reader thread,
     * while failures before or during launch are reported here.
     */
    public void start(StunnelIntentService context, String stunnelSrvIP, String stunnelSrvPort) {
        if (stunnelSrvIP == null || stunnelSrvPort == null || stunnelSrvIP.isEmpty() || stunnelSrvPort.isEmpty()) {
            KLog.e(TAG, String.format("param is invalid stunnelSrvIP:%s, stunnelSrvPort:%s", stunnelSrvIP, stunnelSrvPort));
            notifyStatus(stunnelSrvIP, stunnelSrvPort, false, "param is empty");
            return;
        }
        File pidFile = new File(getPidFilePath(context));
        // Stops an earlier instance, known by handle or by a leftover pid file, before starting a
        // new one.
        if (this.process != null || pidFile.exists()) {
            this.stop(context);
        }
        try {
            // Binary and credential files come before the config that refers to them; each step
            // skips files already present.
            extractAsset(context, "stunnel", true);
            decodeAssetFile(context, "dataA.txt", "client.pem");
            decodeAssetFile(context, "dataB.txt", "server.crt");
            writeConfigFile(context, stunnelSrvIP, stunnelSrvPort);
            // Set before exec so isRunningFor matches while the process runs.
            this.host = stunnelSrvIP;
            this.port = stunnelSrvPort;
            // A non-null empty array gives the child no environment variables instead of
            // inheriting this process's.
            String[] envp = new String[0];
            String baseDir = getBaseDir(context);
            File file = new File(baseDir + getInstanceDir(stunnelSrvIP, stunnelSrvPort));
            // The command splits on spaces into the binary's absolute path and "config.conf",
            // which resolves against the endpoint directory given as working dir.
            this.process = Runtime.getRuntime().exec(baseDir + "stunnel config.conf", envp, file);

            // Both pipes are drained on their own threads so the child does not stall on a full
            // pipe while this thread waits.
            BufferedSource stderr = Okio.buffer(Okio.source(this.process.getErrorStream()));
            this.monitorOutput(stunnelSrvIP, stunnelSrvPort, stderr);

            BufferedSource stdout = Okio.buffer(Okio.source(this.process.getInputStream()));
            this.monitorOutput(stunnelSrvIP, stunnelSrvPort, stdout);

            // A normal exit posts no event and leaves host and port set.
            this.process.waitFor();
        } catch (InterruptedException e) {
            KLog.e(TAG, "run stunnel InterruptedException", e);
            // Restores the interrupt flag that waitFor cleared.
            Thread.currentThread().interrupt();
            this.host = null;
            this.port = null;
            this.notifyStatus(stunnelSrvIP, stunnelSrvPort, false, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            this.host = null;
            this.port = null;
            KLog.e(TAG, "run stunnel fail", e);
            this.notifyStatus(stunnelSrvIP, stunnelSrvPort, false, e.getMessage());
        }
    }

    // stop stunnel
    public void stop(Context context) {
        KLog.i(TAG, "to stop stunnel");
        if (this.process != null) {
            // Ends the child this manager launched; the pid-based kill below also covers a stunnel
            // whose pid file remains with no handle held.
            this.process.destroy();
        }
        File pidFile = new File(getPidFilePath(context));
        if (pidFile.exists()) {
            String pidString = null;
            try (BufferedSource in = Okio.buffer(Okio.source(pidFile))) {
                // Only the first line is taken as the pid.
                pidString = in.readUtf8Line();
            } catch (IOException e) {
                KLog.e(TAG, "Failed to read PID file", e);
            }
            // an empty PID file leaves the process alone; an unreadable one still runs kill and removes the file
            if (pidString != null && pidString.trim().equals("")) {
                return;
            }
            KLog.i(TAG, "Attempting to kill stunnel, pid = " + pidString);
            try {
                // Waits for the kill command to finish; a failure is logged and otherwise ignored.
                Process stunnelKillerProcess = Runtime.getRuntime().exec("kill " + pidString);
                stunnelKillerProcess.waitFor();
            } catch (Exception e) {
                KLog.i(TAG, "Failed to kill stunnel", e);
            }
            if (pidFile.exists()) {
                // Removing the file makes isRunning false and keeps the next start from stopping
                // again.
                pidFile.delete();
            }
        }
    }

    /**
     * Lies directly in the files dir, outside the base dir, so one pid file is shared by all
     * endpoints.
     */
    public static String getPidFilePath(Context context) {
        return context.getFilesDir().getPath() + "/pid";
    }

    // 监听标准输出
    public final void monitorOutput(final String stunnelSrvIP, final String stunnelSrvPort, final BufferedSource in) {
        // Each call starts a new thread that reads until end of stream, which comes when the
        // process exits; the first matching phrase wins and every matching line posts its own
        // event.
        Thread outputThread = new Thread() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readUtf8Line()) != null) {
                        KLog.i(StunnelManager.getTag(), "stunnel process log:##" + line + "##");
                        if (line != null) {
                            if (line.contains("Failed to initialize TLS context")) {
                                StunnelManager.this.notifyStatus(stunnelSrvIP, stunnelSrvPort, false, "Failed to initialize TLS context");
                            } else if (line.contains("Configuration successful")) {
                                StunnelManager.this.notifyStatus(stunnelSrvIP, stunnelSrvPort,true, null);
                            } else if (line.contains("Network is unreachable")) {
                                StunnelManager.this.notifyStatus(stunnelSrvIP, stunnelSrvPort,false, "Network is unreachable");
                            }
                        }
                    }
                } catch (IOException e) {
                    // An interrupted read ends the thread quietly; other read errors are logged
                    // through android Log.
                    if (e instanceof InterruptedIOException) {
                        return;
                    }
                    Log.e(StunnelManager.getTag(), "Error reading stunnel stream: ", e);
                }
            }
        };
        outputThread.start();
    }

    /**
     * desc is null for a successful status and carries the matched phrase or error message
     * otherwise.
     */
    public  void  notifyStatus(String stunnelSrvIP, String stunnelSrvPort, boolean isConnect, String desc){
        KLog.d(TAG, String.format("notify stunnel for %s:%s status isOK:%s", stunnelSrvIP, stunnelSrvPort, isConnect));
        MessageDispatcher.post(new StunnelStatusEvent(stunnelSrvIP, stunnelSrvPort, isConnect, desc));
    }

    // check if stunnel running
    public final boolean isRunning(Context ctx) {
        File pidFile = new File(ctx.getFilesDir().getPath() + "/pid");
        // Both conditions are required; since process is never cleared, deleting the pid file in
        // stop is what turns this false.
        return (this.process != null && pidFile.exists());
    }

    public  boolean isRunningFor(Context context, String stunnelSrvIP, String stunnelSrvPort) {
        // Without a full endpoint this falls back to checking for any running instance.
        if (stunnelSrvIP == null || stunnelSrvPort == null) {
            return  this.isRunning(context);
        }
        return this.isRunning(context)
                    && stunnelSrvIP.equals(host) && stunnelSrvPort.equals(port);
    }
}
