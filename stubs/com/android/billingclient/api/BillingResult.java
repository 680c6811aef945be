/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

/** The outcome of a billing call: only a response code from BillingClient.BillingResponseCode. */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
