// Stand-in for the Play Billing library's BillingFlowParams: what a purchase flow is launched for,
// either one SkuDetails (legacy) or a list of ProductDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final SkuDetails mSkuDetails;
    private final List<ProductDetailsParams> mProductDetailsParamsList;

    private BillingFlowParams(SkuDetails skuDetails, List<ProductDetailsParams> productDetailsParamsList) {
        mSkuDetails = skuDetails;
        mProductDetailsParamsList = productDetailsParamsList;
    }

    /** Id of the first product the flow is for, or null when none was given. */
    String getProductId() {
        if (mSkuDetails != null) {
            return mSkuDetails.getSku();
        }
        if (!mProductDetailsParamsList.isEmpty()) {
            return mProductDetailsParamsList.get(0).mProductDetails.getProductId();
        }
        return null;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;
        private List<ProductDetailsParams> mProductDetailsParamsList = new ArrayList<>();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        /**
         * Unlike Play Billing, which throws IllegalArgumentException when no product details are
         * given, this build accepts an empty flow, whose getProductId is then null.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails, mProductDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails mProductDetails;
        private final String mOfferToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            mProductDetails = productDetails;
            mOfferToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;
            private String mOfferToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            /**
             * Play Billing requires the product details here and throws without them; this stub
             * builds with null.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(mProductDetails, mOfferToken);
            }
        }
    }
}
