// Stand-in for the Adjust SDK's AdjustEvent (4.x): an event token with optional revenue and
// callback parameters. toString shows all of them.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String mEventToken;
    private Double mRevenue;
    private String mCurrency;
    private final Map<String, String> mCallbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    public void addCallbackParameter(String key, String value) {
        mCallbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + mEventToken + ", revenue=" + mRevenue + ", currency=" + mCurrency
                + ", callbackParameters=" + mCallbackParameters + "}";
    }
}
