// Stand-in for the Samsung IAP SDK: only the members SamsungV6PayActivity calls, answering at once
// from a store kept in this process. It answers unpaid, in test mode too: a payment ends as
// cancelled (code 1) and nothing is owned, unless a caller set the catalogue (products), a paid
// payment (setPaid) or owned purchases (own).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Base64;

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class IapHelper {
    public static final List<ProductVo> products = new ArrayList<>();
    public static final List<OwnedProductVo> owned = new ArrayList<>();
    private static boolean paid;
    private static IapHelper instance;

    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Records an owned, unconsumed purchase of a catalogue product carrying passThroughParam. */
    public static OwnedProductVo own(String itemId, String passThroughParam) {
        for (ProductVo product : products) {
            if (product.getItemId().equals(itemId)) {
                try {
                    JSONObject json = new JSONObject(product.getJsonString())
                            .put("mPurchaseId", UUID.randomUUID().toString())
                            .put("mPaymentId", "SP" + System.nanoTime())
                            .put("mPurchaseDate", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date()))
                            .put("mConsumableYN", "item".equals(product.getType()) ? "Y" : "N")
                            .put("mPassThroughParam", Base64.encodeToString(passThroughParam.getBytes(), Base64.NO_WRAP));
                    OwnedProductVo purchase = new OwnedProductVo(json.toString());
                    owned.add(purchase);
                    return purchase;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    /**
     * The productType is ignored here, so every owned purchase is listed. The Samsung SDK returns
     * only purchases of the requested type.
     */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        listener.onGetOwnedProducts(new ErrorVo(0, ""), new ArrayList<>(owned));
    }

    /** itemIds: ids joined with commas. */
    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        List<String> ids = Arrays.asList(itemIds.split(","));
        ArrayList<ProductVo> found = new ArrayList<>();
        for (ProductVo product : products) {
            if (ids.contains(product.getItemId())) {
                found.add(product);
            }
        }
        listener.onGetProducts(new ErrorVo(0, ""), found);
    }

    /**
     * This stub answers at once, without the payment screen the Samsung SDK shows over the app.
     */
    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        OwnedProductVo bought = paid ? own(itemId, passThroughParam) : null;
        if (bought == null) {
            listener.onPayment(new ErrorVo(1, "Payment canceled (" + operationMode + ")"), null);
            return;
        }
        paid = false;
        listener.onPayment(new ErrorVo(0, ""), new PurchaseVo(bought.getJsonString()));
    }

    /** purchaseIds: ids joined with commas; each owned one is consumed with status 0. */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        if (purchaseIds.isEmpty()) {
            listener.onConsumePurchasedItems(new ErrorVo(-1002, "no purchase id"), null);
            return;
        }
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            boolean removed = owned.removeIf(purchase -> purchase.getPurchaseId().equals(id));
            consumed.add(new ConsumeVo(id, removed ? 0 : 1));
        }
        listener.onConsumePurchasedItems(new ErrorVo(0, ""), consumed);
    }

    public interface OnGetOwnedListListener {
        void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList);
    }

    public interface OnGetProductsDetailsListener {
        void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList);
    }

    public interface OnPaymentListener {
        void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
    }

    public interface OnConsumePurchasedItemsListener {
        void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList);
    }
}
