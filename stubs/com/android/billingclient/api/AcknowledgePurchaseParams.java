/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

/** Parameters of an acknowledgement: the purchase token. */
public final class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
