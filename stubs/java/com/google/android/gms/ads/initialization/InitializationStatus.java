package com.google.android.gms.ads.initialization;

/**
 * Stands in for the Google Mobile Ads SDK: the state after initialisation.
 */
public interface InitializationStatus {
}
