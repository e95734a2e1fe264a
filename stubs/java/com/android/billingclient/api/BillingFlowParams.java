// Stand-in for Play Billing's BillingFlowParams (served only as an AAR).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    public final List<ProductDetailsParams> productDetailsParamsList;

    public BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public List<ProductDetailsParams> list;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.list = list;
            return this;
        }

        public BillingFlowParams build() {
            // Builds with no checks; the library's build() throws when no product details were
            // given.
            return new BillingFlowParams(list);
        }
    }

    public static final class ProductDetailsParams {
        public final ProductDetails productDetails;

        public ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                // No check here; the library's throws when productDetails is null.
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
