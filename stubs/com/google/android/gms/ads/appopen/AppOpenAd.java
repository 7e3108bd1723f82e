package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' app-open ad: no ad service is reached. A load hands an ad for
 * any non-empty unit id; a show is logged, then reported shown and dismissed.
 */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // Answers at once on the calling thread and judges only whether the id is empty; Google
        // Mobile Ads requests an ad over the network and calls back later.
        if (adUnitId.isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError());
        } else {
            loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Calls the callback without a null check, so it throws if none was set, while a real app-open
     * ad shows without one. Dismissal also follows at once here, whereas the real one waits for
     * the user to close the ad.
     */
    public void show(Activity activity) {
        Log.i("MobileAds", "app-open ad shown " + adUnitId);
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }

    public abstract static class AppOpenAdLoadCallback {
        public abstract void onAdLoaded(AppOpenAd ad);
        public abstract void onAdFailedToLoad(LoadAdError loadAdError);
    }
}
