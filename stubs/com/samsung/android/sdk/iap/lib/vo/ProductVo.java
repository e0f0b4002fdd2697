// Stand-in for the Samsung IAP SDK (see IapHelper): a product, read from its JSON
// (mItemId, mItemName, mItemPrice, mItemPriceString, mCurrencyCode, mItemDesc, mType).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVo {
    private final String jsonString;
    protected final JSONObject json;

    public ProductVo(String jsonString) {
        this.jsonString = jsonString;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getItemName() {
        return json.optString("mItemName");
    }

    public double getItemPrice() {
        return json.optDouble("mItemPrice");
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("mCurrencyCode");
    }

    public String getItemDesc() {
        return json.optString("mItemDesc");
    }

    public String getType() {
        return json.optString("mType");
    }
}
