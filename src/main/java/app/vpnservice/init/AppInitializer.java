package app.vpnservice.init;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import app.config.AppConfig;
import app.config.service.ConfigServiceImpl;
import app.prefs.AppPreferences;
import app.util.AppContextHolder;

import java.security.SecureRandom;
import java.util.HashMap;

import lib.sly.core.dispatch.MessageDispatcher;

import tv.athena.config.manager.ConfigMgr;
import tv.athena.config.manager.data.ConfigCacheSource;
import tv.athena.config.manager.data.ConfigDataProvider;

/**
 * Starts the remote config (cache first, then the cloud) and hands out the device ids.
 */
public final class AppInitializer {
    public static final String CONFIG_BSS_CODE = "vpn";
    private static final String KEY_DEVICE_MAC = "device_mac";

    public static void init(Application application) {
        AppConfig.refreshKey = CONFIG_BSS_CODE;
        ConfigDataProvider provider = new ConfigDataProvider();
        // An empty mode sends the config request as a GET with the parameters in the query.
        provider.init(new ConfigServiceImpl(), new ConfigCacheSource(), CONFIG_BSS_CODE, "", new HashMap<>());
        ConfigMgr configMgr = new ConfigMgr(provider);
        provider.setStateListener(configMgr);
        AppConfig.configMgr = configMgr;
        MessageDispatcher.register(AppConfig.INSTANCE);
        MessageDispatcher.register(provider);
        provider.refreshIfDue();
    }

    /**
     * The system's ANDROID_ID; where the system gives none, the generated id of getMac.
     */
    public static String getImei() {
        String id = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getMac() : id;
    }

    /**
     * Apps cannot read the real MAC, so a random locally administered one is made once and kept.
     */
    public static synchronized String getMac() {
        AppPreferences prefs = AppPreferences.Companion.obtainInstance();
        String mac = prefs.getString(KEY_DEVICE_MAC);
        if (TextUtils.isEmpty(mac)) {
            byte[] bytes = new byte[5];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder("02");
            for (byte b : bytes) {
                builder.append(String.format(":%02x", b & 0xff));
            }
            mac = builder.toString();
            prefs.putString(KEY_DEVICE_MAC, mac);
        }
        return mac;
    }
}
