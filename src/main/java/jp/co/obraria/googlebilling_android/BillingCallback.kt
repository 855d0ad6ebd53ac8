package jp.co.obraria.googlebilling_android

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Receives BillingImp's connection, purchase, consume and item-detail results.
 */
interface BillingCallback {
    fun connectedService()

    fun failedConnect(billingResult: BillingResult)

    fun disconnectService()

    /**
     * A purchase reached the PURCHASED state. BillingImp ignores the return value.
     */
    fun buyItem(purchase: Purchase): Boolean

    fun pendingPurchase(billingResult: BillingResult, purchase: Purchase)

    /**
     * ITEM_ALREADY_OWNED; purchase is null when the update carried none.
     */
    fun alreadyBuyItem(purchase: Purchase?)

    fun canceledByUser(billingResult: BillingResult, purchases: List<Purchase>?)

    fun failedPurchase(billingResult: BillingResult, purchases: List<Purchase>?)

    /**
     * Consuming purchaseToken failed five times.
     */
    fun failedConsumeAsync(billingResult: BillingResult, purchaseToken: String)

    /**
     * Purchases still owned; an empty list when there are none or the query failed.
     */
    fun onGetUnFinishedItem(purchases: List<Purchase>)

    /**
     * itemDetails is null when the query failed.
     */
    fun getItemDetailInfo(billingResult: BillingResult, itemDetails: List<ItemDetails>?)
}
