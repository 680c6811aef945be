/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

import java.util.List;

/** Parameters of a product details query. The stand-in knows no product, so it keeps none of them. */
public final class QueryProductDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductList(List<Product> productList) {
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams();
        }
    }

    /** One product asked for. */
    public static final class Product {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setProductId(String productId) {
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product();
            }
        }
    }
}
