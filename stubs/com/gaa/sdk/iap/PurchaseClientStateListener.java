// Stand-in for the OneStore IAP SDK (see PurchaseClient).
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
