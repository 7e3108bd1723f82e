package com.ironsource.mediationsdk.impressionData;

/**
 * Stand-in for IronSource's impression record.
 */
public class ImpressionData {
    private final String adNetwork;
    private final String adUnit;
    private final String instanceName;
    private final Double revenue;

    /**
     * This public four-argument constructor exists only here so tests can build impressions; the
     * real ImpressionData is built by the SDK from JSON and carries many more fields.
     */
    public ImpressionData(String adNetwork, String adUnit, String instanceName, Double revenue) {
        this.adNetwork = adNetwork;
        this.adUnit = adUnit;
        this.instanceName = instanceName;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Double getRevenue() {
        return revenue;
    }
}
