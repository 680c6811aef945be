/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

/** Parameters of an acknowledgement. The stand-in acknowledges nothing, so it keeps none of them. */
public final class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
