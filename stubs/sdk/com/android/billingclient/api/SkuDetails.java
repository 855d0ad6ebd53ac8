// Stand-in for the Play Billing library's (legacy) SkuDetails: the store data of one sku, read
// from its JSON (keys as in the Play sku JSON). BillingClient makes it from the sku id asked.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    /**
     * This stub accepts JSON with an empty or missing productId or type, and their getters then
     * give empty strings. The library's constructor throws IllegalArgumentException instead.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }

    public String getTitle() {
        return mParsedJson.optString("title");
    }

    public String getDescription() {
        return mParsedJson.optString("description");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mParsedJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mParsedJson.optString("price_currency_code");
    }

    public String getFreeTrialPeriod() {
        return mParsedJson.optString("freeTrialPeriod");
    }

    public String getIconUrl() {
        return mParsedJson.optString("iconUrl");
    }

    public String getIntroductoryPrice() {
        return mParsedJson.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return mParsedJson.optLong("introductoryPriceAmountMicros");
    }

    public int getIntroductoryPriceCycles() {
        return mParsedJson.optInt("introductoryPriceCycles");
    }
}
