/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

/** One entry of the purchase history. The stand-in never creates one; the app only names the type. */
public final class PurchaseHistoryRecord {

    private PurchaseHistoryRecord() {
    }
}
