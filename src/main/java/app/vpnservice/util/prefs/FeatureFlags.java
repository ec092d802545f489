/*
 * Each accessor fetches the shared AppPreferences instance anew and reads or writes one key,
 * applying a default when the key is absent. The server list is kept as raw JSON text:
 * setServerJson stores what a fetch returned, and getServerList reparses it on every call through
 * parseServerList. The selected server is stored separately as one JSON object. Debug mode comes
 * from the build's debuggable flag rather than from preferences.
 */
package app.vpnservice.util.prefs;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.easy.vpn.fastest.serverlist.ServerOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;
import app.util.AppContextHolder;
import tv.athena.klog.api.KLog;

/**
 * App switches, the chosen server and the server list, kept as strings in AppPreferences.
 */
public final class FeatureFlags {
    private static final String TAG = "FeatureFlags";
    private static final String KEY_SERVER_JSON = "server_json";
    private static final String KEY_SELECTED_SERVER = "selected_server";
    private static final String KEY_AUTO_SELECT = "auto_select";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_SETTING_ANIMATION = "setting_animation";
    private static final String KEY_PROTOCOL_FALLBACK_DONE = "protocol_fallback_done";
    private static final String KEY_EXCLUDED_PACKAGES = "excluded_packages";
    private static final String KEY_TEST_ENV = "test_env";

    private static AppPreferences prefs() {
        return AppPreferences.Companion.obtainInstance();
    }

    /**
     * True for a debuggable build.
     */
    public static boolean isDebugMode() {
        return (AppContextHolder.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestEnv() {
        // Defaults to false, and no method in this class writes test_env.
        return prefs().getBoolean(KEY_TEST_ENV, false);
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reads as a first launch until markFirstLaunchDone
        // stores false.
        return prefs().getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void markFirstLaunchDone() {
        prefs().putBoolean(KEY_FIRST_LAUNCH, false);
    }

    public static boolean shouldShowSettingAnimation() {
        // On by default until setAnimationEnabled(false) is stored.
        return prefs().getBoolean(KEY_SETTING_ANIMATION, true);
    }

    public static void setAnimationEnabled(boolean enabled) {
        prefs().putBoolean(KEY_SETTING_ANIMATION, enabled);
    }

    public static boolean isProtocolFallbackDone() {
        return prefs().getBoolean(KEY_PROTOCOL_FALLBACK_DONE, false);
    }

    public static boolean isAutoSelect() {
        return prefs().getBoolean(KEY_AUTO_SELECT, false);
    }

    public static void setAutoSelect(boolean autoSelect) {
        prefs().putBoolean(KEY_AUTO_SELECT, autoSelect);
    }

    /**
     * Package names kept out of the tunnel, stored comma-separated.
     */
    public static String[] getExcludedPackages() {
        String joined = prefs().getString(KEY_EXCLUDED_PACKAGES);
        // A missing or empty value gives an empty array rather than one empty entry, while "a,b"
        // gives two names.
        return TextUtils.isEmpty(joined) ? new String[0] : joined.split(",");
    }

    public static void setExcludedPackages(String[] packages) {
        prefs().putString(KEY_EXCLUDED_PACKAGES, TextUtils.join(",", packages));
    }

    public static String getServerJson() {
        String json = prefs().getString(KEY_SERVER_JSON);
        // A missing value becomes "", which parseServerList treats as invalid JSON and turns into
        // an empty list.
        return json == null ? "" : json;
    }

    public static void setServerJson(String json) {
        prefs().putString(KEY_SERVER_JSON, json);
    }

    public static List<ServerOption> getServerList() {
        // Parsed afresh on each call, so callers get a new list and changes to it are not stored.
        return parseServerList(getServerJson());
    }

    /**
     * A JSON array of server objects; text that is not one gives an empty list.
     */
    public static List<ServerOption> parseServerList(String json) {
        List<ServerOption> servers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                servers.add(new ServerOption(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // One bad element discards the whole list: a three-item array whose second item is not
            // an object yields an empty list, not one with two servers.
            KLog.w(TAG, "bad server list: " + e.getMessage());
            return new ArrayList<>();
        }
        return servers;
    }

    /**
     * null or a stored text that does not parse means no server is saved.
     */
    public static ServerOption getSelectedServer() {
        String json = prefs().getString(KEY_SELECTED_SERVER);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new ServerOption(new JSONObject(json));
        } catch (Exception e) {
            KLog.w(TAG, "bad saved server: " + e.getMessage());
            return null;
        }
    }

    public static void saveSelectedServer(ServerOption server) {
        // Starting from "" means a null server, or one whose toJson fails, clears the saved
        // choice, and getSelectedServer then returns null.
        String json = "";
        try {
            if (server != null) {
                json = server.toJson().toString();
            }
        } catch (Exception e) {
            KLog.w(TAG, "cannot save server: " + e.getMessage());
        }
        prefs().putString(KEY_SELECTED_SERVER, json);
    }
}
