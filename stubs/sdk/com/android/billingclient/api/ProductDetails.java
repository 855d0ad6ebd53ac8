// Stand-in for the Play Billing library's ProductDetails: the store data of one product, made by
// BillingClient from the product id asked (title and description are the id; the price is read
// from the id's trailing digits, see BillingClient.priceOf). In-app products carry a one-time offer,
// subscriptions one offer with one pricing phase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        mProductId = productId;
        mProductType = productType;
        // Prices come from the id's trailing digits, not from Play: "point_120" gives 120 TWD, or
        // 120000000 micros.
        long price = BillingClient.priceOf(productId);
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            mOneTimePurchaseOfferDetails = null;
            mSubscriptionOfferDetails = new ArrayList<>();
            // Each subscription gets exactly one offer, token "offer-" plus the id, with one
            // pricing phase; Play can return several offers and phases.
            mSubscriptionOfferDetails.add(new SubscriptionOfferDetails("offer-" + productId, new PricingPhase(price)));
        } else {
            mOneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(price);
            mSubscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    /**
     * Title and description are the product id in this stub; Play returns the store listing's
     * text.
     */
    public String getTitle() {
        return mProductId;
    }

    public String getDescription() {
        return mProductId;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    /** Null for in-app products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + mProductId + ", productType=" + mProductType + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long mPrice;

        OneTimePurchaseOfferDetails(long price) {
            mPrice = price;
        }

        public String getFormattedPrice() {
            return BillingClient.formatPrice(mPrice);
        }

        public long getPriceAmountMicros() {
            return mPrice * 1000000L;
        }

        public String getPriceCurrencyCode() {
            return BillingClient.CURRENCY_CODE;
        }

        @Override
        public String toString() {
            return "OneTimePurchaseOfferDetails{" + getFormattedPrice() + "}";
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            mOfferToken = offerToken;
            mPricingPhases = new PricingPhases(phase);
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList = new ArrayList<>();

        PricingPhases(PricingPhase phase) {
            mPricingPhaseList.add(phase);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long mPrice;

        PricingPhase(long price) {
            mPrice = price;
        }

        public String getFormattedPrice() {
            return BillingClient.formatPrice(mPrice);
        }

        public long getPriceAmountMicros() {
            return mPrice * 1000000L;
        }

        public String getPriceCurrencyCode() {
            return BillingClient.CURRENCY_CODE;
        }
    }
}
