// Stand-in for the Play Billing library's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

/**
 * Builds an immutable response code and debug message; a Builder left unset gives code 0 (OK) and
 * an empty message.
 */
public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int mResponseCode;
        private String mDebugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mDebugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(mResponseCode, mDebugMessage);
        }
    }
}
