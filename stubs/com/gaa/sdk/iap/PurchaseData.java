// Stand-in for the OneStore IAP SDK (see PurchaseClient): a purchase, read from its JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String originalJson, String signature, String base64PublicKey) {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject parsed;
        try {
            parsed = new JSONObject(originalJson);
        } catch (JSONException | NullPointerException e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    // The same purchase, however often it is rebuilt from its JSON.
    @Override
    public boolean equals(Object other) {
        return other instanceof PurchaseData && String.valueOf(originalJson).equals(((PurchaseData) other).originalJson);
    }

    @Override
    public int hashCode() {
        return String.valueOf(originalJson).hashCode();
    }
}
