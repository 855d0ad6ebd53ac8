/*
 * Wraps a Play Billing client for one caller: it connects, looks up a product, launches the
 * purchase flow, consumes the bought item, restores owned purchases and fetches product details,
 * reporting outcomes through the BillingCallback given at construction. The class is its own
 * purchase listener and consume listener, so results of launchBillingFlow arrive in
 * onPurchasesUpdated and results of consumeAsync arrive in onConsumeResponse. Each product or
 * purchase query branches on isFeatureSupportedProductDetail, which is filled only after a
 * successful setup. It uses the product-details API when that result is OK and the SKU-details API
 * when it is FEATURE_NOT_SUPPORTED. Consumption keeps retry state in consumeRetry and
 * isAcknowledge, which refreshAcknowledgePurchase resets.
 */
package jp.co.obraria.googlebilling_android

import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Takes a Context, used to build the billing client, and a callback that receives results; both
 * are kept for the object's lifetime.
 */
class BillingImp(activity: Context, billingCallback: BillingCallback) : PurchasesUpdatedListener, ConsumeResponseListener {

    val logTag = "GoogleBilling_Android"

    /**
     * Kept only so refreshAcknowledgePurchase can rebuild the client with the same Context.
     */
    private val mActivity: Context = activity

    /**
     * Built eagerly with pending purchases enabled and this object as the purchases listener, so
     * every purchase flow result comes back through onPurchasesUpdated. The client is not
     * connected until startConnection runs.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(activity)
        .enablePendingPurchases().setListener(this).build()

    /**
     * Public and mutable: replacing it redirects all later results, including those of queries
     * already in flight, because the callbacks read this field at the moment they fire.
     */
    var mBillingCallback: BillingCallback = billingCallback

    /**
     * Count of failed consume responses since the last refreshAcknowledgePurchase; consumePurchase
     * stops sending requests once it reaches 5.
     */
    var consumeRetry = 0
    /**
     * Set to true when a consume response reports code 0 (OK); while it is true consumePurchase
     * sends nothing. Cleared by closeConnect and refreshAcknowledgePurchase.
     */
    private var isAcknowledge = false

    /**
     * Holds the first purchase from the latest OK or ITEM_ALREADY_OWNED update.
     */
    private lateinit var mPurchase: Purchase

    private val mLogs = Logs()

    /**
     * Result of asking the client whether the product-details API is available. It is assigned
     * only in successful setup callbacks, so reading it before any successful connection throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var isFeatureSupportedProductDetail : BillingResult
    /**
     * Accumulates results across the per-product callbacks of callQueryItemDetailsAsync;
     * requestItemInfo replaces it with an empty list at the start of each request.
     */
    private lateinit var itemDetails : MutableList<ItemDetails>

    /**
     * Connects if the client is not ready and reports through the callback: connectedService on
     * setup OK, failedConnect with the result otherwise, and disconnectService if the service
     * drops later. When already connected it calls connectedService at once without a new setup.
     */
    fun startConnect() {
        mLogs.logDebug("startConnect.")
        if (!isConncet()) {

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    mLogs.logDebug("succes Connect." + "message : " + billingResult.debugMessage)
                    mLogs.logDebug("succes Connect." + "resCode : " + billingResult.responseCode)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Cached here because every later query picks its API from this result
                        // without asking the client again.
                        isFeatureSupportedProductDetail = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                        mBillingCallback.connectedService()
                    } else {
                        mBillingCallback.failedConnect(billingResult)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    mLogs.logWarn("connect disconnected.")
                    mBillingCallback.disconnectService()
                }
            })
        } else {
            mBillingCallback.connectedService()
        }
    }

    /**
     * Receives every purchase flow result from the client. Only the first purchase in the list is
     * examined: state 1 (purchased) goes to buyItem, state 2 (pending) goes to pendingPurchase,
     * and any other state yields no callback. An OK result with a null list also yields no
     * callback.
     */
    override fun onPurchasesUpdated(
        billingResut: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        mLogs.logDebug("onPurchasesUpdated# resCode " + billingResut.responseCode)

        when (billingResut.responseCode) {
            BillingClient.BillingResponseCode.OK -> { // resCode = 0
                if (purchases != null) {
                    mLogs.logDebug("onPurchaseUpteded() debugMessage is " + billingResut.debugMessage)
                    mPurchase = purchases[0]
                    if (mPurchase.purchaseState == 1) {
                        mLogs.logInfo("onPurchaseUpteded() purchase is purchased.")
                        mBillingCallback.buyItem(mPurchase)
                    } else if (mPurchase.purchaseState == 2) {
                        mLogs.logInfo("onPurchaseUpteded() purchase is pending")
                        mBillingCallback.pendingPurchase(
                            billingResut,
                            mPurchase
                        )
                    }
                }
            }

            // Owned items are reported with the first purchase if the client supplied any,
            // otherwise with null, so the callback must accept null.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> { // resCode = 7
                mLogs.logWarn("onPurchaseUpdated()# item is already owned.")
                if (purchases != null) {
                    mLogs.logDebug("onPurchaseUpteded()# debugMessage is " + billingResut.debugMessage)
                    mPurchase = purchases[0]
                    mBillingCallback.alreadyBuyItem(mPurchase)
                } else {
                    mLogs.logDebug("onPurchaseUpteded()# purchases are null")
                    mBillingCallback.alreadyBuyItem(null)
                }
            }
            else -> {
                mLogs.logWarn("onPurchaseUpdated()# parchase is failed.")
                mLogs.logDebug("onPurchaseUpdated()# debugMessage is " + billingResut.debugMessage)
                // Copies the list into a read-only List, or leaves it null when the client gave
                // none, so the cancel and failure callbacks get the same shape.
                var mPurchases:List<Purchase>? = null
                if (purchases != null) {
                    mPurchases = purchases.toList()
                }
                // User cancellation is kept apart from other errors; every other code that is
                // neither OK nor ITEM_ALREADY_OWNED, for example SERVICE_UNAVAILABLE, goes to
                // failedPurchase.
                if (billingResut.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.i(logTag, "Canceled by user.")
                    mBillingCallback.canceledByUser(
                        billingResut,
                            mPurchases
                    )
                } else {
                    mBillingCallback.failedPurchase(
                        billingResut,
                            mPurchases
                    )
                }
            }
        }
    }

    /**
     * Starts a purchase of one product id. If the client is not ready, it only starts connecting
     * and returns, so that call launches no purchase and the caller has to call again after
     * connectedService. When ready, the cached feature result picks the product-details path (OK)
     * or the SKU-details path (FEATURE_NOT_SUPPORTED); any other code is only logged. isSubscript
     * defaults to false, meaning a one-time in-app product.
     */
    fun checkSkuDetail(
        activity: Activity,
        skuId: String,
        isSubscript: Boolean = false
    ) {
        val isReady = isConncet()
        if (!isReady) {
            startConnect()
            return
        }
        when(isFeatureSupportedProductDetail.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                reqQueryProductDetails(activity, skuId, isSubscript)
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                reqQeurySkuDetails(activity, skuId, isSubscript)
            } else -> {
                Log.e(logTag, "isFeatureSupported is illegal responce! " + isFeatureSupportedProductDetail.responseCode)
            }
        }
        return
    }

    /**
     * Queries details for a single product id and, on an OK result with at least one entry,
     * launches the purchase flow for the first entry; the flow's result arrives in
     * onPurchasesUpdated. A non-OK result or an empty list ends here with log output only and no
     * callback.
     */
    private fun reqQueryProductDetails (
        activity:Activity,
        productId: String,
        isSubscript: Boolean
    ) {
        val subsType =
            if(isSubscript) {
                BillingClient.ProductType.SUBS
            } else {
                BillingClient.ProductType.INAPP
            }

        val productList = listOf<QueryProductDetailsParams.Product>(
            QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(productId)
                .setProductType(subsType)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder().setProductList(productList)

        billingClient.queryProductDetailsAsync(
            params.build()
        ) { billingResult, productDetails ->
            Log.i(logTag, "reqQueryProductDetails is " + billingResult.debugMessage)
            Log.i(logTag, "reqQueryProductDetails resCode is " + billingResult.responseCode)

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(logTag, "productDetails is " + productDetails.size)
                if (productDetails.size > 0) {
                    val productDetail = productDetails[0]
                    val productId = productDetail.productId
                    val productType = productDetail.productType
                    val productDetailOffer = productDetail.subscriptionOfferDetails
                    val productDetailOffOneTime = productDetail.oneTimePurchaseOfferDetails

                    Log.d(
                        logTag, "productDetails id: " + productId + " , " +
                                "type: " + productType + " , " +
                                "offer: " + productDetailOffer + " , " +
                                productDetailOffOneTime
                    )
                    val billingFlowParams = BillingFlowParams.newBuilder()
                    val productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                    // Subscriptions take an offer token in the flow params, and the first listed
                    // offer is used. In-app products carry no offer token, and a subscription with
                    // no offers goes ahead without one.
                    if (isSubscript) {
                        val firstOffer =
                            productDetail.subscriptionOfferDetails?.get(0)
                        if (firstOffer != null) {
                            productDetailsParams.setOfferToken(firstOffer.offerToken)
                        }
                    }
                    billingFlowParams.setProductDetailsParamsList(
                        mutableListOf<BillingFlowParams.ProductDetailsParams>(
                            productDetailsParams.build()
                        )
                    )

                    // Launch the billing flow
                    billingClient.launchBillingFlow(
                        activity,
                        billingFlowParams.build()
                    )
                }
            }
        }
    }

    /**
     * Legacy SKU query for one id that launches the flow for the first result. Unlike the
     * product-details path, a non-OK result or a null list is reported as failedPurchase with null
     * purchases, while an OK result with an empty list does nothing.
     */
    private fun reqQeurySkuDetails (
        activity:Activity,
        skuId: String,
        isSubscript: Boolean) {
        val skuList = ArrayList<String>()
        skuList.add(skuId)
        val params = SkuDetailsParams.newBuilder()
        if (isSubscript) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        }
        billingClient.querySkuDetailsAsync(
            params.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    Log.i(logTag, "querySkuDetailsAsync is " + billingResult.debugMessage)
                    Log.i(logTag, "querySkuDetailsAsync resCode is " + billingResult.responseCode)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        Log.d(logTag, "SkuDetailsList is " + skuDetailsList.size)
                        if (skuDetailsList.size > 0) {
                            val skuDetails = skuDetailsList[0]
                            val billingFlowParmas = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails).build()

                            // Launch the billing flow
                            billingClient.launchBillingFlow(
                                activity,
                                billingFlowParmas
                            )
                        }
                    } else {
                        Log.w(logTag, "SkuDetailsList is null.")
                        mBillingCallback.failedPurchase(
                            billingResult,
                                null
                        )
                    }

                }
            }
        )
    }

    /**
     * Sends one consume request for the token unless a consume has already succeeded or 5
     * responses have failed; in either case the call is skipped without any callback. The response
     * comes back in onConsumeResponse, which may call this again to retry.
     */
    fun consumePurchase(purchaseToken: String) {
        Log.d(logTag, "consumePurchase start")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken).build()

        if (!isAcknowledge && consumeRetry < 5) {
            billingClient.consumeAsync(consumeParams, this)
        }
    }

    /**
     * Drives the retry loop. Example: starting from consumeRetry 0, four failures raise it to 4
     * and each one resends; the fifth failure raises it to 5 and calls failedConsumeAsync instead,
     * so at most 5 requests go out until refreshAcknowledgePurchase. Code 0 marks success and
     * blocks further consumes.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        mLogs.logDebug("onConsumeResponse :" + "debugMessage " + billingResult.debugMessage)
        mLogs.logDebug("onConsumeResponse :" + "resCode " + billingResult.responseCode)
        mLogs.logDebug("onConsumeResponse : purchaseToke $purchaseToken")
        if (billingResult.responseCode == 0) {
            isAcknowledge = true
        } else {
            consumeRetry++
            mLogs.logDebug("onConsumeResponse retryCount $consumeRetry")
            if (consumeRetry >= 5) {
                mLogs.logWarn("")
                mBillingCallback.failedConsumeAsync(
                    billingResult,
                    purchaseToken
                )
            } else {
                consumePurchase(purchaseToken)
            }

        }
    }

    /**
     * Asks the client for purchases of the given product type string (SUBS or INAPP) and passes
     * them to onGetUnFinishedItem, or passes an empty list when the query is not OK. The feature
     * result picks queryPurchasesAsync with QueryPurchasesParams or the older overload that takes
     * the type string. When not connected, it connects first and re-enters itself after a
     * successful setup.
     */
    fun recoveryPurchase(skuType: String) {
        val isReady = isConncet()
        if (isReady) {
            mLogs.logDebug("recoveryPurchase : exec query purchase")

            when(isFeatureSupportedProductDetail.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    mLogs.logDebug("recoveryPurchase : over v5")
                    val queryPurchasesParamsBuilder = QueryPurchasesParams.newBuilder()
                    queryPurchasesParamsBuilder.setProductType(skuType)
                    billingClient.queryPurchasesAsync(queryPurchasesParamsBuilder.build()
                    ) { result, purchases ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            mBillingCallback.onGetUnFinishedItem(purchases)
                        } else {
                            mLogs.logDebug("recoveryPurchase : result is not OK. ${result.debugMessage}")
                            mBillingCallback.onGetUnFinishedItem(ArrayList<Purchase>())
                        }
                    }
                }
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    mLogs.logDebug("recoveryPurchase : under v5")
                    billingClient.queryPurchasesAsync(
                        skuType
                    ) { result, purchases ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            mBillingCallback.onGetUnFinishedItem(purchases)
                        } else {
                            mLogs.logDebug("recoveryPurchase : result is not OK. ${result.debugMessage}")
                            mBillingCallback.onGetUnFinishedItem(ArrayList<Purchase>())
                        }
                    }
                }
                else -> {
                    Log.e(logTag, "isFeatureSupported is illegal responce! " + isFeatureSupportedProductDetail.responseCode)
                }
            }
        } else {
            mLogs.logDebug("recoveryPurchase : connection is not ready")

            // This setup listener is separate from startConnect's, so connectedService is not
            // called here. A non-OK setup result produces no callback, while a disconnect reports
            // an empty list.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {

                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        mLogs.logDebug("recoveryPurchase : connection is ready")
                        mLogs.logDebug("recoveryPurchase : exec query purchase")

                        isFeatureSupportedProductDetail = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                        // On re-entry the client is ready and the feature result is fresh, so the
                        // query branch is taken.
                        recoveryPurchase(skuType)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    mLogs.logDebug("recoveryPurchase : failed to connect")
                    mBillingCallback.onGetUnFinishedItem(ArrayList<Purchase>())
                }
            })
        }
    }

    /**
     * True when the client has a live connection; the query entry points check this before doing
     * any work.
     */
    fun isConncet(): Boolean = billingClient.isReady


    /**
     * Ends the connection and clears the consumed flag. consumeRetry is left as it is, so once 5
     * failures have been counted, consumes stay blocked after reconnecting until
     * refreshAcknowledgePurchase.
     */
    fun closeConnect() {
        if (billingClient != null) {
            billingClient?.endConnection()
        }
        isAcknowledge = false
    }

    /**
     * Reports whether a consume has succeeded since the last reset.
     */
    fun isAcknowledgePurchase(): Boolean = isAcknowledge

    /**
     * Resets the consume state so that consumePurchase sends requests again for the next purchase.
     */
    fun refreshAcknowledgePurchase() {
        isAcknowledge = false
        consumeRetry = 0

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build()
        }
    }

    /**
     * Fetches display details for a list of ids and reports them through getItemDetailInfo. The
     * accumulator is reset before connecting. If the client is not ready, the query runs from the
     * setup callback once setup is OK, and a failed setup or a disconnect reports nothing.
     */
    fun requestItemInfo (
        skuIdList : List<String>,
        isSubscript: Boolean
    ) {
        mLogs.logDebug("requestItemInfo() skuIdList is $skuIdList isSubscript $isSubscript")

        itemDetails = mutableListOf()

        if (!isConncet()){
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {

                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        isFeatureSupportedProductDetail = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                        callQueryItemDetailsAsync(skuIdList, isSubscript)
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        } else {
            callQueryItemDetailsAsync(skuIdList, isSubscript)
        }
    }

    /**
     * On the product-details path, one query goes out per id, and results are appended to
     * itemDetails as their callbacks arrive, in any order. The list is reported once its size
     * equals the number of ids: for 3 ids, the callback that adds the third entry brings the size
     * to 3 and fires getItemDetailInfo. Any non-OK callback reports null at once, so the caller
     * can receive null before, or instead of, the full list.
     */
    private fun callQueryItemDetailsAsync (
        skuIdList : List<String>,
        isSubscript: Boolean
    ) {
        when(isFeatureSupportedProductDetail.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val subsType =
                    if(isSubscript) {
                        BillingClient.ProductType.SUBS
                    } else {
                        BillingClient.ProductType.INAPP
                    }
                for (skuId in skuIdList) {
                    val productList = listOf<QueryProductDetailsParams.Product>(
                        QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(skuId)
                            .setProductType(subsType)
                            .build()
                    )

                    val params = QueryProductDetailsParams.newBuilder().setProductList(productList)

                    billingClient.queryProductDetailsAsync(
                        params.build()
                    ) { billingResult, productDetails ->
                        Log.i(logTag, "callQueryItemDetailsAsync is " + billingResult.debugMessage)
                        Log.i(
                            logTag,
                            "callQueryItemDetailsAsync resCode is " + billingResult.responseCode
                        )
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d(logTag, "productDetails is " + productDetails.size)
                            if (productDetails.size > 0) {
                                itemDetails.addAll(convertItemDetailFromProductDetail(productDetails))
                            }
                            if (itemDetails.size == skuIdList.size){
                                Log.d(logTag, "productDetails.size is skuIdList.size")
                                mBillingCallback.getItemDetailInfo(
                                    billingResult,
                                    itemDetails
                                )
                            }
                        } else {
                            mLogs.logDebug("requestSkuInfo() " + billingResult.debugMessage)
                            mLogs.logWarn("requestSkuInfo() SkuDetailsList is null.")
                            mBillingCallback.getItemDetailInfo(
                                billingResult,
                                null
                            )
                        }
                    }
                }
            }
            // The legacy path sends all ids in one query and answers exactly once: the converted
            // details on OK (an empty list if the client returned null), or null on failure.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                // deprecated
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuIdList)
                if (isSubscript) {
                    params.setType(BillingClient.SkuType.SUBS)
                } else {
                    params.setType(BillingClient.SkuType.INAPP)
                }

                billingClient.querySkuDetailsAsync(
                    params.build(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: MutableList<SkuDetails>?
                        ) {
                            var skuDetails: List<ItemDetails> = ArrayList()

                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                skuDetails = if (skuDetailsList != null) {
                                    convertItemDetailFromSkuDetail(skuDetailsList)
                                } else {
                                    ArrayList<ItemDetails>()
                                }
                                mBillingCallback.getItemDetailInfo(
                                    billingResult,
                                    skuDetails
                                )
                            } else {
                                mLogs.logDebug("requestSkuInfo() " + billingResult.debugMessage)
                                mLogs.logWarn("requestSkuInfo() SkuDetailsList is null.")
                                mBillingCallback.getItemDetailInfo(
                                    billingResult,
                                    null
                                )
                            }
                        }
                    }
                )
            } else -> {
                Log.e(logTag, "isFeatureSupported is illegal responce! " + isFeatureSupportedProductDetail.responseCode)
            }
        }
        return
    }

    /**
     * Wraps each SKU result in ItemDetails, keeping the input order; an empty input gives an empty
     * list.
     */
    private fun convertItemDetailFromSkuDetail(skuDetails: List<SkuDetails>): List<ItemDetails> {
        val itemDetails = ArrayList<ItemDetails>()
        var itemDetail: ItemDetails
        if (skuDetails.size != 0) {
            for (skuDetail in skuDetails) {
                itemDetail = ItemDetails(skuDetail)
                itemDetails.add(itemDetail)
            }
        }
        return itemDetails
    }

    /**
     * Wraps each product-details result in ItemDetails, keeping the input order; an empty input
     * gives an empty list.
     */
    private fun convertItemDetailFromProductDetail(productDetails: List<ProductDetails>): List<ItemDetails> {
        val itemDetails = ArrayList<ItemDetails>()
        var itemDetail: ItemDetails
        if (productDetails.size != 0) {
            for (productDetail in productDetails) {
                itemDetail = ItemDetails(productDetail)
                itemDetails.add(itemDetail)
            }
        }
        return itemDetails
    }

    /**
     * Logs selected SKU fields, including the raw JSON, at debug level.
     */
    private fun printSkuDetail(skuDetails: SkuDetails) {
        Log.d(logTag, "skuDetails description " + skuDetails.description)
        Log.d(logTag, "skuDetails freeTrialPeriod " + skuDetails.freeTrialPeriod)
        Log.d(logTag, "skuDetails iconUrl " + skuDetails.iconUrl)
        Log.d(logTag, "skuDetails introductoryPrice " + skuDetails.introductoryPrice)
        Log.d(
            logTag, "skuDetails introductoryPriceAmountMicros " + skuDetails.introductoryPriceAmountMicros
        )
        Log.d(logTag, "skuDetails originalJson " + skuDetails.originalJson)
    }

    /**
     * Logs the purchase's identifiers, state, timing, token and raw JSON at debug level; only the
     * first product id of the purchase is printed.
     */
    private fun printPurchase(purchase: Purchase) {
        Log.d(logTag, "purchase accountIdentifiers " + purchase.accountIdentifiers)
        Log.d(logTag, "purchase developerPayload " + purchase.developerPayload)
        Log.d(logTag, "purchase isAcknowledged " + purchase.isAcknowledged)
        Log.d(logTag, "purchase isAutoRenewing " + purchase.isAutoRenewing)
        Log.d(logTag, "purchase orderId " + purchase.orderId)
        Log.d(logTag, "purchase packageName " + purchase.packageName)
        Log.d(logTag, "purchase originalJson " + purchase.originalJson)
        Log.d(logTag, "purchase purchaseState " + purchase.purchaseState)
        Log.d(logTag, "purchase purchaseTime " + purchase.purchaseTime)
        Log.d(logTag, "purchase purchaseToken " + purchase.purchaseToken)
        Log.d(logTag, "purchase signature " + purchase.signature)
        Log.d(logTag, "purchase sku " + purchase.skus[0])
    }
}
