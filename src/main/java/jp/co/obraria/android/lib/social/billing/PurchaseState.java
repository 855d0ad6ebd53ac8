package jp.co.obraria.android.lib.social.billing;

/**
 * The "purchaseState" value of the Play order JSON, as PurchaseDB stores it: each constant's
 * ordinal is that value, so the order must not change.
 */
public enum PurchaseState {
    PURCHASED,  // 0
    CANCELED,   // 1
    REFUNDED    // 2
}
