package app.vpnservice.util;

import android.app.Activity;
import android.widget.Toast;

import com.easy.vpn.fastest.R;

import app.account.SignInClient;
import app.vpnservice.control.TokenTestController;
import app.vpnservice.init.AppInitializer;

/**
 * Server list results and sign-in.
 */
public final class ConnectionManager {

    public interface Listener {
        void onServerListReceived(String jsonString, boolean isFromServer);

        void onLoginRequired();
    }

    /**
     * Signs the device in and keeps the fresh token for the next list fetch and connect.
     */
    public static void showLogin(Activity activity) {
        TokenTestController.getInstance().setToken(SignInClient.signIn(AppInitializer.getImei()));
        Toast.makeText(activity, R.string.login_done, Toast.LENGTH_SHORT).show();
    }
}
