/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

/** Details of one product. The stand-in never creates one, since every product query answers empty. */
public final class ProductDetails {

    private ProductDetails() {
    }
}
