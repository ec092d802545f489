package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the Google Mobile Ads SDK: a full-screen ad; a load succeeds locally and showing it closes it at once, each told to
 * the listener on the main thread.
 */
public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(adListener::onAdLoaded);
    }

    public void show() {
        handler.post(adListener::onAdClosed);
    }
}
