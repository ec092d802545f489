package app.vpnservice.ads;

import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import app.util.AppContextHolder;

/**
 * Ad unit ids (Google's published test units) and the banner size.
 */
public final class AdConfig {
    public static final String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static final String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * A full-width banner as tall as the given dimension.
     */
    public static AdSize getAdSize(int dimenRes) {
        Resources res = AppContextHolder.getContext().getResources();
        return new AdSize(AdSize.FULL_WIDTH, (int) (res.getDimension(dimenRes) / res.getDisplayMetrics().density));
    }
}
