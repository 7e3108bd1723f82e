package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' set-up status.
 */
public class InitializationStatus {
}
