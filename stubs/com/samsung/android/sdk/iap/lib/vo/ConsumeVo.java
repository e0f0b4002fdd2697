// Stand-in for the Samsung IAP SDK (see IapHelper): one consumed purchase; status 0 is success.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
