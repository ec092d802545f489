package app.vpnservice.util;

import android.app.Activity;

import java.io.IOException;

import app.vpnservice.control.TokenTestController;
import app.vpnservice.util.prefs.FeatureFlags;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.athena.klog.api.KLog;

/**
 * Fetches the server list JSON on OkHttp's threads, signed with the current token. The address is
 * the system property "serverlist.url".
 */
public final class ServerLoader {
    private static final String TAG = "ServerLoader";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A refused token (401/403) goes to onLoginRequired; an answer is handed to
     * onServerListReceived(json, true) and, if it holds servers, stored for
     * FeatureFlags.getServerList. Other failures are only logged.
     */
    public static void load(Activity activity, ConnectionManager.Listener listener) {
        String url = System.getProperty("serverlist.url", "https://servers.example/servers");
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + TokenTestController.getInstance().getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.w(TAG, "server list fetch failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (response.code() == 401 || response.code() == 403) {
                        listener.onLoginRequired();
                    } else if (response.isSuccessful()) {
                        String json = body.string();
                        if (!FeatureFlags.parseServerList(json).isEmpty()) {
                            FeatureFlags.setServerJson(json);
                        }
                        listener.onServerListReceived(json, true);
                    } else {
                        KLog.w(TAG, "server list fetch failed, code=" + response.code());
                    }
                }
            }
        });
    }
}
