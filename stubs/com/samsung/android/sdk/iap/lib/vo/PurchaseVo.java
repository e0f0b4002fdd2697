// Stand-in for the Samsung IAP SDK (see IapHelper): the product that a payment just bought.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo extends OwnedProductVo {
    public PurchaseVo(String jsonString) {
        super(jsonString);
    }
}
