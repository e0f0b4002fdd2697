// Stand-in for the OneStore IAP SDK (see PurchaseClient).
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchaseDataList);
}
