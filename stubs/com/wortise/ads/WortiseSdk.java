package com.wortise.ads;

import android.content.Context;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the Wortise ad SDK's entry point: records the set-up in the log and calls the
 * listener.
 */
public final class WortiseSdk {
    public static void initialize(Context context, String appId, Function0<Unit> listener) {
        Log.i("Wortise", "initialized " + appId);
        // Invokes the listener at once on the calling thread; the real SDK finishes initializing
        // asynchronously before calling it.
        listener.invoke();
    }
}
