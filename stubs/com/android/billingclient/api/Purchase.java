/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One purchase. The stand-in never creates one: nothing is ever paid. */
public final class Purchase {

    /** Purchase states; compile-time constants, usable as switch labels. */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String purchaseToken;
    private final List<String> skus;
    private final int purchaseState;
    private final boolean acknowledged;

    private Purchase(String purchaseToken, List<String> skus, int purchaseState, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.skus = Collections.unmodifiableList(new ArrayList<>(skus));
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getSkus() {
        return skus;
    }
}
