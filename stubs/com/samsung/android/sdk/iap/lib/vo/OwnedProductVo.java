// Stand-in for the Samsung IAP SDK (see IapHelper): a bought product; its JSON adds mPurchaseId,
// mPaymentId, mPurchaseDate, mConsumableYN and mPassThroughParam (Base64).
package com.samsung.android.sdk.iap.lib.vo;

import android.util.Base64;

public class OwnedProductVo extends ProductVo {
    public OwnedProductVo(String jsonString) {
        super(jsonString);
    }

    public boolean isConsumable() {
        return "Y".equals(json.optString("mConsumableYN"));
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPaymentId() {
        return json.optString("mPaymentId");
    }

    public String getPurchaseDate() {
        return json.optString("mPurchaseDate");
    }

    /** The pass-through parameter as the caller gave it; null when the purchase has none. */
    public String getPassThroughParam() {
        String encoded = json.optString("mPassThroughParam", null);
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.DEFAULT));
    }
}
