package com.google.android.gms.ads;

/**
 * Stands in for the Google Mobile Ads SDK: what served a loaded ad.
 */
public final class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
