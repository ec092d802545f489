/*
 * A lazily loaded RateInfo is cached in a static field and shared by getRateInfo, shouldShow and
 * showFlow. save replaces that cache and writes the object as JSON to preferences, so memory and
 * storage move together. shouldShow decides from the cached state, and showFlow spends one prompt
 * and records its time before loading the interstitial.
 */
package app.vpnservice.util.rate;

import android.app.Activity;

import com.easy.vpn.fastest.utils.rate.RateInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;

import app.prefs.AppPreferences;
import app.vpnservice.ads.AdConfig;
import app.vpnservice.ui.base.AppSettings;
import tv.athena.klog.api.KLog;

/**
 * The rating state (RateInfo) in AppPreferences and when to prompt for a rating.
 */
public final class RateStore {
    private static final String TAG = "RateStore";
    private static final String KEY = "rate_info";
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long INTERVAL_MS = 24L * 60 * 60 * 1000;
    private static final long TEST_INTERVAL_MS = 60L * 1000;
    /**
     * Minimum connection time in seconds, compared with the duration passed to shouldShow.
     */
    private static final int MIN_DURATION = 60;
    private static final int TEST_MIN_DURATION = 20;

    /**
     * Loaded once on first use by getRateInfo.
     */
    private static RateInfo rateInfo;

    public static RateInfo getRateInfo() {
        if (rateInfo == null) {
            rateInfo = load();
        }
        return rateInfo;
    }

    public static RateInfo load() {
        RateInfo info = new RateInfo();
        String json = AppPreferences.Companion.obtainInstance().getString(KEY);
        // With no stored text the new RateInfo's defaults stay; if a field is missing, the fields
        // read before it keep their stored values and the rest keep defaults.
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                info.lastUpdateTime = o.getLong("lastUpdateTime");
                info.lastRateTime = o.getLong("lastRateTime");
                info.lastRateValue = o.getInt("lastRateValue");
                info.residueTimes = o.getInt("residueTimes");
            } catch (Exception e) {
                KLog.w(TAG, "bad rate info: " + e.getMessage());
            }
        }
        return info;
    }

    public static void save(RateInfo info) {
        // The cache is replaced before serializing, so the in-memory state holds the new values
        // even if writing fails.
        rateInfo = info;
        try {
            JSONObject o = new JSONObject().put("lastUpdateTime", info.lastUpdateTime).put("lastRateTime", info.lastRateTime)
                    .put("lastRateValue", info.lastRateValue).put("residueTimes", info.residueTimes);
            AppPreferences.Companion.obtainInstance().putString(KEY, o.toString());
        } catch (Exception e) {
            KLog.w(TAG, "cannot save rate info: " + e.getMessage());
        }
    }

    /**
     * No prompt after a rating above 3 or once residueTimes is used up. Otherwise the connection
     * must have lasted 60 s and the last prompt (lastUpdateTime) and rating (lastRateTime) be a
     * day old; in rate-test mode 20 s and a minute. -1 timestamps mean never.
     */
    public static boolean shouldShow(int duration) {
        RateInfo info = getRateInfo();
        if (info.lastRateValue > 3 || info.residueTimes <= 0) {
            return false;
        }
        boolean test = AppSettings.getInstance().isRateTestEnabled();
        // Uses the later of the two timestamps; with both at -1, since becomes now + 1, which
        // passes any interval.
        long since = System.currentTimeMillis() - Math.max(info.lastUpdateTime, info.lastRateTime);
        // Both limits must hold: outside test mode, a 90-second connection a day after the last
        // prompt qualifies, a 45-second one does not.
        return duration >= (test ? TEST_MIN_DURATION : MIN_DURATION) && since >= (test ? TEST_INTERVAL_MS : INTERVAL_MS);
    }

    /**
     * Counts the prompt, shows an interstitial, then runs then (also when no ad loads).
     */
    public static void showFlow(Activity activity, int duration, Runnable then) {
        KLog.i(TAG, "rate flow after " + duration + " s");
        RateInfo info = getRateInfo();
        info.lastUpdateTime = System.currentTimeMillis();
        // The count drops before the ad loads, so a prompt is spent even if the user never rates.
        info.residueTimes--;
        save(info);

        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(AdConfig.interstitialAdUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads; then runs only once the ad is closed.
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                KLog.w(TAG, "interstitial failed: " + errorCode);
                then.run();
            }

            @Override
            public void onAdClosed() {
                then.run();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
