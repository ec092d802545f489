/*
 * Lists every stored server with a placeholder result, then times a TCP connect to each on a pool
 * of four worker threads and posts each outcome back to the UI thread. measure resolves the host,
 * connects with a 3000 ms timeout and returns elapsed milliseconds, or -1 on failure. onDestroy
 * shuts the pool down, so queued measurements are dropped.
 */
package com.easy.vpn.fastest.ping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.vpnservice.ui.base.BaseActivity;
import app.vpnservice.util.prefs.FeatureFlags;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.base.AppActionbar;
import com.easy.vpn.fastest.serverlist.ServerOption;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.athena.klog.api.KLog;

/**
 * Speed test: times a TCP connect to each stored server off the main thread and shows the time
 * in ms, or that it failed.
 */
public class PingActivity extends BaseActivity {
    private static final String TAG = "PingActivity";
    private static final int TIMEOUT_MS = 3000;
    /**
     * At most four connects run at once, so with ten servers six rows wait in the queue until a
     * thread frees up.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static void start(Context context) {
        context.startActivity(new Intent(context, PingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ping;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActionbar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.pingDialog);
        actionBar.setLeftButton(R.drawable.ic_arrow_back_black_24dp, v -> finish());
        LinearLayout list = findViewById(R.id.ping_list);
        // Rows follow the list order, and an empty list leaves the screen with no rows.
        for (ServerOption server : FeatureFlags.getServerList()) {
            View row = getLayoutInflater().inflate(R.layout.item_ping, list, false);
            ((TextView) row.findViewById(R.id.server_name)).setText(server.getName());
            TextView result = row.findViewById(R.id.ping_result);
            // This text stays until that row's measurement finishes.
            result.setText(R.string.ping_testing);
            list.addView(row);
            executor.execute(() -> {
                long time = measure(server.getIp(), server.getPort());
                // Only the -1 from measure is negative, so any failure shows the failed text
                // instead of a time.
                runOnUiThread(() -> result.setText(time < 0 ? getString(R.string.ping_failed) : getString(R.string.ping_ms, time)));
            });
        }
    }

    @Override
    public void onDestroy() {
        // shutdownNow discards measurements still queued and interrupts the running ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    /** Returns the connect time in ms, or -1 when the server cannot be reached in time. */
    static long measure(String ip, String port) {
        // The timer starts before the address is built, so the result includes resolving the host
        // name as well as the connect.
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // A port that is not a number throws NumberFormatException and counts as a failure, as
            // does an unknown host or a timeout.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), TIMEOUT_MS);
            // Integer division truncates, so 45,600,000 ns gives 45 ms.
            return (System.nanoTime() - start) / 1000000L;
        } catch (IOException | NumberFormatException e) {
            KLog.i(TAG, "ping " + ip + ":" + port + " failed: " + e.getMessage());
            return -1L;
        }
    }
}
