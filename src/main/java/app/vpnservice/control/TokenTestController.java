package app.vpnservice.control;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.easy.vpn.fastest.activity.TestSettingActivity;
import com.easy.vpn.fastest.service.OpenVPNService;

import app.prefs.AppPreferences;
import app.util.AppContextHolder;

/**
 * Holds the sign-in token the VPN logs in with, the fail-token test switch, the hidden entry to
 * the test settings (title taps) and the intent that starts a VPN connection.
 */
public class TokenTestController {
    private static final TokenTestController INSTANCE = new TokenTestController();
    private static final String KEY_TOKEN = "vpn_token";
    private static final int TITLE_CLICKS = 5;
    private static final long TITLE_CLICK_WINDOW_MS = 3000;

    private volatile boolean failTokenTest;
    private int titleClicks;
    private long firstTitleClick;

    public static TokenTestController getInstance() {
        return INSTANCE;
    }

    /**
     * The stored token, "" before any sign-in. With the fail-token switch on, the token is spoilt
     * so the server refuses it.
     */
    public String getToken() {
        String token = AppPreferences.Companion.obtainInstance().getString(KEY_TOKEN);
        if (token == null) {
            token = "";
        }
        return failTokenTest ? token + "x" : token;
    }

    public void setToken(String token) {
        AppPreferences.Companion.obtainInstance().putString(KEY_TOKEN, token);
    }

    public void setFailTokenTest(boolean failTokenTest) {
        this.failTokenTest = failTokenTest;
    }

    /**
     * Five taps within three seconds open the test settings.
     */
    public void onTitleClick() {
        long now = SystemClock.elapsedRealtime();
        if (titleClicks == 0 || now - firstTitleClick > TITLE_CLICK_WINDOW_MS) {
            titleClicks = 0;
            firstTitleClick = now;
        }
        if (++titleClicks >= TITLE_CLICKS) {
            titleClicks = 0;
            Context context = AppContextHolder.getContext();
            context.startActivity(new Intent(context, TestSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Starts OpenVPNService with the START_VPN intent for this server, so it reaches onStartCommand,
     * and returns the intent for the caller to bind with.
     */
    public Intent createBindIntent(Context context, String ip, String port, String proto) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("com.easy.vpn.fastest.START_VPN");
        intent.putExtra("srv_ip_key", ip);
        intent.putExtra("srv_port_key", port);
        intent.putExtra("proto_key", proto);
        context.startService(intent);
        return intent;
    }
}
