package com.wortise.ads.appopen;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Wortise app-open manager: no ad service is reached, so a load is only logged.
 */
public class AppOpenManager {
    private final String adUnitId;

    /**
     * The application is dropped, so this stub never follows the app's lifecycle or shows an ad,
     * both of which the real manager does.
     */
    public AppOpenManager(Application application, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.i("Wortise", "loading app-open ad " + adUnitId);
    }

    /** No ad is ever loaded here, so the listener is never called. */
    public void setListener(AppOpenAd.Listener listener) {
    }
}
