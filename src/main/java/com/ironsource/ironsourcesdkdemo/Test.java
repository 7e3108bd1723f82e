/*
 * Builds an ISC for this screen right after the base onCreate and calls CheckLoadAd on it, and the
 * field holds that controller for as long as the screen lives.
 */
package com.ironsource.ironsourcesdkdemo;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.play.ISC;

/**
 * Second screen: runs the ad controller over itself and starts its interstitial countdown.
 */
public class Test extends Activity {
    private ISC isc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isc = new ISC(this);
        isc.CheckLoadAd();
    }
}
