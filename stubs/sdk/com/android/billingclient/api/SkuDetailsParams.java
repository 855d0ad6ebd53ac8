// Stand-in for the Play Billing library's SkuDetailsParams: the skus and the type of a (legacy)
// details query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private final List<String> mSkusList;
    private final String mType;

    private SkuDetailsParams(List<String> skusList, String type) {
        mSkusList = skusList;
        mType = type;
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    String getType() {
        return mType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> mSkusList = new ArrayList<>();
        private String mType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        /**
         * An unset type stays null and an unset list stays empty here, while the library's build
         * throws IllegalArgumentException for either.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mType);
        }
    }
}
