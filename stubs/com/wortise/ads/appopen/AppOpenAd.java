package com.wortise.ads.appopen;

import com.wortise.ads.AdError;

/**
 * Stand-in for the Wortise app-open ad and its listener.
 */
public class AppOpenAd {
    /**
     * This class has no load or show methods, unlike the real Wortise AppOpenAd; here it only
     * hosts the listener and serves as its parameter type.
     */
    public interface Listener {
        void onAppOpenClicked(AppOpenAd appOpenAd);
        void onAppOpenDismissed(AppOpenAd appOpenAd);
        void onAppOpenFailedToLoad(AppOpenAd appOpenAd, AdError adError);
        void onAppOpenFailedToShow(AppOpenAd appOpenAd, AdError adError);
        void onAppOpenImpression(AppOpenAd appOpenAd);
        void onAppOpenLoaded(AppOpenAd appOpenAd);
        void onAppOpenShown(AppOpenAd appOpenAd);
    }
}
