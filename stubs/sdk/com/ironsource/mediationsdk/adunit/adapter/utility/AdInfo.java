// Stand-in for the ironSource SDK's AdInfo: the ad unit and the ad network of an ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String mAdUnit;
    private final String mAdNetwork;

    public AdInfo(String adUnit, String adNetwork) {
        mAdUnit = adUnit;
        mAdNetwork = adNetwork;
    }

    public String getAdNetwork() {
        return mAdNetwork;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + mAdUnit + ", adNetwork=" + mAdNetwork + "}";
    }
}
