// Stand-in for the ironSource SDK's Placement: the placement an ad is shown in.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mPlacementName;

    public Placement(String placementName) {
        mPlacementName = placementName;
    }

    @Override
    public String toString() {
        return "Placement{" + mPlacementName + "}";
    }
}
