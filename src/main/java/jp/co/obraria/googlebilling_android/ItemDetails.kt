/*
 * Flattens a Play Billing product description into one set of mutable fields, built from either a
 * legacy SkuDetails or a ProductDetails. Each secondary constructor passes the product id to the
 * primary one, keeps the source object, then copies title, type, description and price. Anything
 * the source does not supply keeps its default of null, zero or the in-app type. Only the
 * SkuDetails path fills trial, icon, introductory price and original JSON.
 */
package jp.co.obraria.googlebilling_android

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

class ItemDetails (mItemId: String) {
    var itemId: String = mItemId
    var mSkuDetail: SkuDetails? = null
    var mProductDetails: ProductDetails? = null
    var mTitle: String? = null
    var type: String = BillingClient.ProductType.INAPP
    var description: String? = null
    var price: String? = null
    /**
     * Price in micros, millionths of the currency unit: 1990000 means 1.99.
     */
    var priceAmountMicros: Long = 0
    var priceCurrencyCode: String?= null
    var originalJson: String? = null
    var originalPrice: String? = null
    var FreeTrialPeriod: String? = null
    var iconUrl: String? = null
    var introductoryPrice: String? = null
    var introductoryPriceAmountMicros: Long = 0
    var introductoryPriceCycles: Int = 0

    constructor(skuDetails: SkuDetails) : this(skuDetails.sku) {
        mSkuDetail = skuDetails
        originalJson = skuDetails?.originalJson
        mTitle = skuDetails?.title
        type = skuDetails.type
        description = skuDetails?.description

        FreeTrialPeriod = skuDetails?.freeTrialPeriod
        iconUrl = skuDetails?.iconUrl
        introductoryPrice = skuDetails.introductoryPrice
        introductoryPriceAmountMicros = skuDetails.introductoryPriceAmountMicros
        introductoryPriceCycles = skuDetails.introductoryPriceCycles


        price = skuDetails?.price
        priceCurrencyCode = skuDetails?.priceCurrencyCode
        priceAmountMicros = skuDetails?.priceAmountMicros!!
    }

    constructor(productDetails: ProductDetails) : this(productDetails.productId) {
        mProductDetails = productDetails
        mTitle = productDetails.title
        type = productDetails.productType
        description = productDetails.description


        // One-time products read the single purchase offer, and every other type is handled as a
        // subscription.
        if(productDetails.productType == BillingClient.ProductType.INAPP) {
            val offerDetails = productDetails?.oneTimePurchaseOfferDetails
            // With no offer, price stays null and priceAmountMicros stays 0.
            if(offerDetails != null) {
                price = offerDetails.formattedPrice
                priceAmountMicros = offerDetails.priceAmountMicros
                priceCurrencyCode = offerDetails.priceCurrencyCode
            }
        }
        else {
            // Only the first offer and its first pricing phase are read, so a trial or
            // introductory first phase sets the stored price.
            val offerDetails = productDetails?.subscriptionOfferDetails?.get(0)
            val phase = offerDetails?.pricingPhases?.pricingPhaseList?.get(0)
            if(offerDetails != null && phase != null) {
                price = phase.formattedPrice
                priceAmountMicros = phase.priceAmountMicros
                priceCurrencyCode = phase.priceCurrencyCode
            }

        }
    }

}
