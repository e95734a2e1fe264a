// Stand-in for Play Billing's QueryPurchasesParams (served only as an AAR).
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    public final String productType;

    public QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds with a null type, where Play Billing's build throws IllegalArgumentException.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
