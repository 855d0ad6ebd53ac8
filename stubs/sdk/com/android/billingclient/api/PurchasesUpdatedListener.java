// Stand-in for the Play Billing library's PurchasesUpdatedListener: hears every purchase update
// (purchases may be null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
