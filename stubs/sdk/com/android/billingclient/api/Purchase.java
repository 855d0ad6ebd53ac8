// Stand-in for the Play Billing library's Purchase: a purchase read from its JSON and signature.
// The billing stand-in never makes one; they come from stored rows (PurchaseDB) or from test code.
//
// JSON keys read: orderId, packageName, productIds (array) or productId, purchaseTime,
// purchaseToken (or token), purchaseState, developerPayload, acknowledged, autoRenewing,
// obfuscatedAccountId, obfuscatedProfileId.
//
// "purchaseState" in the JSON has the Play order JSON meaning: 0 purchased, 1 canceled, 2 pending
// (missing counts as 0). PurchaseDB stores that raw value. getPurchaseState() maps it to the
// library's PurchaseState constants: 0 -> PURCHASED (1), 2 -> PENDING (2), anything else ->
// UNSPECIFIED_STATE (0). BillingImp treats 1 as purchased and 2 as pending.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private static final int JSON_STATE_PURCHASED = 0;
    private static final int JSON_STATE_PENDING = 2;

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /** Null when the JSON has no (or an empty) orderId, as for test purchases. */
    public String getOrderId() {
        String orderId = mParsedJson.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = mParsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (mParsedJson.has("productId")) {
            skus.add(mParsedJson.optString("productId"));
        }
        return skus;
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("token", mParsedJson.optString("purchaseToken"));
    }

    public int getPurchaseState() {
        switch (mParsedJson.optInt("purchaseState", JSON_STATE_PURCHASED)) {
            case JSON_STATE_PURCHASED:
                return PurchaseState.PURCHASED;
            case JSON_STATE_PENDING:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getDeveloperPayload() {
        return mParsedJson.optString("developerPayload");
    }

    /** As in the library, a purchase whose JSON does not say otherwise counts as acknowledged. */
    public boolean isAcknowledged() {
        return mParsedJson.optBoolean("acknowledged", true);
    }

    public boolean isAutoRenewing() {
        return mParsedJson.optBoolean("autoRenewing");
    }

    /** Null when the JSON carries neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = mParsedJson.optString("obfuscatedAccountId", null);
        String profileId = mParsedJson.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
