package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IronSource mediation SDK: no ad service is reached. An interstitial becomes
 * ready only after init with a non-empty app key, and a show uses it up. No impression is made up:
 * IronSource hands each impression to the listeners registered here.
 */
public class IronSource {
    private static final String TAG = "IronSource";
    /**
     * A public, static list that lasts across tests and lets them fire impressions directly; the
     * real SDK exposes no such list.
     */
    public static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static String appKey = "";
    private static boolean interstitialReady = false;

    public static void init(Activity activity, String key) {
        // Only stores the key and logs it, ignoring the activity; the real init starts the SDK's
        // own networked set-up.
        appKey = key;
        Log.i(TAG, "init " + key);
    }

    /** The device's advertising id is not known here. */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    /**
     * Empty body; the real call turns network-state tracking on or off.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void loadInterstitial() {
        // Readiness is set at once, and an empty key clears it; the real SDK loads asynchronously
        // and reports through its listener.
        interstitialReady = !appKey.isEmpty();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        // When nothing is ready this silently does nothing, where the real SDK reports a show
        // failure to its listener.
        if (interstitialReady) {
            interstitialReady = false;
            Log.i(TAG, "interstitial shown");
        }
    }
}
