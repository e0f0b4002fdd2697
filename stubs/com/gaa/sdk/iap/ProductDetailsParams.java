// Stand-in for the OneStore IAP SDK (see PurchaseClient).
package com.gaa.sdk.iap;

import java.util.List;

public class ProductDetailsParams {
    final List<String> productIdList;

    private ProductDetailsParams(List<String> productIdList) {
        this.productIdList = productIdList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> productIdList;

        public Builder setProductIdList(List<String> value) {
            productIdList = value;
            return this;
        }

        /**
         * The type is ignored here, unlike the OneStore SDK, which queries products of the given
         * type.
         */
        public Builder setProductType(String value) {
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(productIdList);
        }
    }
}
