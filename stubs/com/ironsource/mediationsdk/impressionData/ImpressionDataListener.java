package com.ironsource.mediationsdk.impressionData;

/**
 * Stand-in for IronSource's impression callback.
 */
public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
