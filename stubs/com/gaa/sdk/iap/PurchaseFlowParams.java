// Stand-in for the OneStore IAP SDK (see PurchaseClient): what the purchase flow buys.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    final String productId;
    final String developerPayload;

    private PurchaseFlowParams(String productId, String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String developerPayload;

        public Builder setProductId(String value) {
            productId = value;
            return this;
        }

        public Builder setDeveloperPayload(String value) {
            developerPayload = value;
            return this;
        }

        /**
         * This setter and the quantity, product name, game user id and promotion setters below
         * drop their values in this stub. The OneStore SDK passes them to the purchase flow.
         */
        public Builder setProductType(String value) {
            return this;
        }

        public Builder setQuantity(int value) {
            return this;
        }

        public Builder setProductName(String value) {
            return this;
        }

        public Builder setGameUserId(String value) {
            return this;
        }

        public Builder setPromotionApplicable(boolean value) {
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(productId, developerPayload);
        }
    }
}
