package com.google.android.gms.ads;

/**
 * Stands in for the Google Mobile Ads SDK: an ad request.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
