package com.google.android.gms.ads;

/**
 * Stands in for the Google Mobile Ads SDK: ad load and show callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
