/*
 * Stand-in for the Google Play Billing Library, written for this project from the app's callers.
 * No real service is behind it: billing is always reported as unavailable.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Parameters of a product details query: the list of products asked for. */
public final class QueryProductDetailsParams {

    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList = Collections.emptyList();

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            this.productList = Collections.unmodifiableList(new ArrayList<>(productList));
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    /** One product asked for: its id and type. */
    public static final class Product {

        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                return new Product(productId, productType);
            }
        }
    }
}
