package com.wortise.ads;

import android.util.Log;

/**
 * Stand-in for the Wortise ad SDK's settings.
 */
public final class AdSettings {
    public static void setTestEnabled(boolean enabled) {
        // Only logs the flag; the real setting makes the Wortise SDK serve test ads.
        Log.i("Wortise", "test mode " + enabled);
    }
}
