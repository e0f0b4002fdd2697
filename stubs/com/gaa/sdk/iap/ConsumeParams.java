// Stand-in for the OneStore IAP SDK (see PurchaseClient): which purchase to consume.
package com.gaa.sdk.iap;

public class ConsumeParams {
    final PurchaseData purchaseData;

    private ConsumeParams(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PurchaseData purchaseData;

        /**
         * The payload is dropped here, whereas the OneStore SDK keeps it on the params.
         */
        public Builder setDeveloperPayload(String value) {
            return this;
        }

        public Builder setPurchaseData(PurchaseData value) {
            purchaseData = value;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseData);
        }
    }
}
