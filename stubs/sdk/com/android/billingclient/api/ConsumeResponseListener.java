// Stand-in for the Play Billing library's ConsumeResponseListener: the listener of
// BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
