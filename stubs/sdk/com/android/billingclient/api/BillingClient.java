// Stand-in for the Play Billing library's BillingClient: only the calls this app makes.
// It answers unpaid: connecting works, queries answer for the ids asked, but no purchase ever goes
// through (launchBillingFlow ends as USER_CANCELED) and no purchases are owned. Every answer is
// delivered on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        /** The product-details queries, which this client serves. */
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }

    /** Currency of every price this client reports. */
    static final String CURRENCY_CODE = "TWD";

    private static final Pattern TRAILING_DIGITS = Pattern.compile("(\\d{1,9})\\D*$");

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private volatile boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** The connection is made at once; the listener hears OK on the main looper. */
    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!mReady) {
            return disconnected();
        }
        if (FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " is not supported by this client.");
    }

    /** Answers one ProductDetails for each product asked, made from its id. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!mReady) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /** Answers one SkuDetails for each sku asked, made from its id. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!mReady) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                long price = priceOf(sku);
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", params.getType())
                        .put("title", sku)
                        .put("description", sku)
                        .put("price", formatPrice(price))
                        .put("price_amount_micros", price * 1000000L)
                        .put("price_currency_code", CURRENCY_CODE);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * No store is behind this client, so no purchase is made: the flow ends as USER_CANCELED with
     * no purchases, delivered to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult launched;
        final BillingResult ended;
        if (!mReady) {
            launched = disconnected();
            ended = launched;
        } else {
            launched = result(BillingResponseCode.OK, "");
            ended = result(BillingResponseCode.USER_CANCELED,
                    "No purchase can be made in this build (" + params.getProductId() + ").");
        }
        post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(ended, null));
        return launched;
    }

    /** Consuming is not paying: any non-empty purchase token is consumed. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult answer;
        if (!mReady) {
            answer = disconnected();
        } else if (token == null || token.isEmpty()) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase token given.");
        } else {
            answer = result(BillingResponseCode.OK, "");
        }
        post(() -> listener.onConsumeResponse(answer, token));
    }

    /** Nothing is ever bought here, so no purchases are owned. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        answerNoPurchases(listener);
    }

    /** Nothing is ever bought here, so no purchases are owned. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        answerNoPurchases(listener);
    }

    private void answerNoPurchases(final PurchasesResponseListener listener) {
        final BillingResult answer = mReady ? result(BillingResponseCode.OK, "") : disconnected();
        post(() -> listener.onQueryPurchasesResponse(answer, new ArrayList<Purchase>()));
    }

    /**
     * Price of a product in whole currency units, read from the last run of digits in its id (at
     * most nine of them; e.g. "point_120" costs 120); 0 when the id has no digits.
     */
    static long priceOf(String productId) {
        Matcher m = TRAILING_DIGITS.matcher(productId);
        return m.find() ? Long.parseLong(m.group(1)) : 0L;
    }

    /** The price as the store would show it, e.g. "NT$120". */
    static String formatPrice(long price) {
        return "NT$" + price;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
