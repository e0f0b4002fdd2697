// Stand-in for the OneStore IAP SDK: only the members OneStoreV7PayActivity calls, answering at
// once from a store kept in this process. It answers unpaid: a purchase flow ends as cancelled
// (code 1) and nothing is owned, unless a caller set the catalogue (products), a paid purchase
// (setPaid) or owned purchases (own). The stand-in holds no signing key, so its purchases carry
// no valid signature.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PurchaseClient {
    public static final List<ProductDetail> products = new ArrayList<>();
    public static final List<PurchaseData> owned = new ArrayList<>();
    private static boolean paid;
    // What the next connection answers (10: login needed, 11: update needed), and the answer
    // of the login and update flows.
    private static int setupCode;
    private static int flowCode;

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void setStoreState(int nextSetupCode, int nextFlowCode) {
        setupCode = nextSetupCode;
        flowCode = nextFlowCode;
    }

    /** Records an owned, unconsumed purchase of productId carrying developerPayload. */
    public static PurchaseData own(String productId, String developerPayload) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "ONE-" + UUID.randomUUID())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", developerPayload);
            PurchaseData purchase = new PurchaseData(json.toString(), "", null);
            owned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This stub answers setup synchronously on the caller's thread. The OneStore SDK binds to the
     * store service and calls back later.
     */
    public void startConnection(PurchaseClientStateListener stateListener) {
        int code = setupCode;
        setupCode = 0;
        connected = code == 0;
        stateListener.onSetupFinished(result(code));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(String type, QueryPurchasesListener callback) {
        callback.onPurchasesResponse(result(connected ? 0 : 2), connected ? new ArrayList<>(owned) : null);
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener callback) {
        List<ProductDetail> found = new ArrayList<>();
        for (ProductDetail product : products) {
            if (params.productIdList.contains(product.getProductId())) {
                found.add(product);
            }
        }
        callback.onProductDetailsResponse(result(connected ? 0 : 2), found);
    }

    /**
     * This stub completes at once without any store screen, where the OneStore SDK opens its
     * purchase UI over the given activity.
     */
    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        boolean known = false;
        for (ProductDetail product : products) {
            known |= product.getProductId().equals(params.productId);
        }
        if (!paid || !known) {
            listener.onPurchasesUpdated(result(1), null);
            return;
        }
        paid = false;
        List<PurchaseData> bought = new ArrayList<>();
        bought.add(own(params.productId, params.developerPayload));
        listener.onPurchasesUpdated(result(0), bought);
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener callback) {
        int index = owned.indexOf(params.purchaseData);
        if (index < 0) {
            callback.onConsumeResponse(result(8), null);
        } else {
            callback.onConsumeResponse(result(0), owned.remove(index));
        }
    }

    /**
     * This stub reports the preset flowCode without showing the login screen that the OneStore SDK
     * opens. launchUpdateOrInstallFlow below does the same for the update screen.
     */
    public void launchLoginFlowAsync(Activity activity, IapResultListener callback) {
        callback.onResponse(result(flowCode));
    }

    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener callback) {
        callback.onResponse(result(flowCode));
    }

    private static IapResult result(int code) {
        String[] messages = {"ok", "user canceled", "service unavailable", "", "", "", "", "", "item not owned"};
        return new IapResult(code, code < messages.length ? messages[code] : "store error " + code);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener value) {
            listener = value;
            return this;
        }

        public Builder setBase64PublicKey(String value) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }

    public interface QueryPurchasesListener {
        void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases);
    }

    public interface ProductDetailsListener {
        void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> details);
    }

    public interface ConsumeListener {
        void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
    }

    public interface IapResultListener {
        void onResponse(IapResult iapResult);
    }
}
