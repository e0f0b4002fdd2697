// Stand-in for the OneStore IAP SDK (see PurchaseClient): a store call's result; 0 is success.
package com.gaa.sdk.iap;

public class IapResult {
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
