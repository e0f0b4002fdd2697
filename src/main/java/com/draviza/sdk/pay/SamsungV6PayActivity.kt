/*
 * Runs a Samsung in-app payment on top of BasePayActivity, in one of two modes chosen by
 * isPurchaseFix. initPay must run first: it creates the helper, picks test or production mode and
 * reads the owned list. In normal mode it prices mProductId and calls createOrder; launchPurchase
 * then pays, decodes the order number and calls verifyPayResult, and startConsume consumes the
 * item afterwards. In purchase-fix mode, each owned consumable gets its own dialog and is verified
 * and consumed one by one. The activity finishes once consumeItemMap is empty.
 */
package com.draviza.sdk.pay

import android.app.AlertDialog
import android.os.Bundle
import android.util.Base64
import com.draviza.sdk.event.EventPublisher
import com.draviza.sdk.google.R
import com.draviza.sdk.model.UploadPayInfo
import com.draviza.sdk.util.LogUtil
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import org.json.JSONObject

/**
 * Keeps its state in three fields: consumeItemMap and purchaseList, filled by initPay in
 * purchase-fix mode, and mConsumablePurchaseIDs, set by launchPurchase for startConsume.
 */
class SamsungV6PayActivity : BasePayActivity() {
    //Helper Class
    private lateinit var mIapHelper: IapHelper

    // purchaseId -> itemId of owned consumables still to be consumed
    private val consumeItemMap = HashMap<String, String>()

    override fun initPay() {
        // mIapHelper is lateinit, so launchPurchase or startConsume would throw
        // UninitializedPropertyAccessException if either ran before this line.
        mIapHelper = IapHelper.getInstance(this)

        //Select Operation Mode
        val operationMode = if (developerMode || LogUtil.logToFile(
                this,
                "galaxy.debug"
            )
        ) HelperDefine.OperationMode.OPERATION_MODE_TEST else HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
        mIapHelper.setOperationMode(operationMode)
        // Both modes start from the owned list. A null error object counts as a failure here, just
        // like any error code other than 0.
        mIapHelper.getOwnedList("all") { ownedErrorVo, ownedList ->
            if (ownedErrorVo != null && ownedErrorVo.errorCode == 0) {
                if (isPurchaseFix) {
                    // With no owned consumables, a dialog that cannot be cancelled is shown, and its
                    // button finishes the activity.
                    ownedList?.filter { it.isConsumable }?.takeIf { it.size > 0 }?.let {
                        // Builds the comma-joined id list for one details request. For example,
                        // owned entries (p1, A), (p2, B) and (p3, A) give consumeItemMap {p1=A,
                        // p2=B, p3=A} and itemIds "A,B,A", because the same item bought twice
                        // appears twice.
                        val itemIds = StringBuffer()
                        it.forEach { ownedProductVo ->
                            try {
                                // A purchaseId already in the map is skipped, so it adds nothing
                                // more to itemIds.
                                if (consumeItemMap[ownedProductVo.purchaseId] == null) {
                                    consumeItemMap[ownedProductVo.purchaseId] =
                                        ownedProductVo.itemId
                                    if (itemIds.isEmpty()) itemIds.append(ownedProductVo.itemId) else {
                                        itemIds.append(",")
                                        itemIds.append(ownedProductVo.itemId)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Every owned consumable is kept, and showDialogPurchaseFix shows one
                        // dialog for each entry.
                        purchaseList.addAll(it)
                        // The details request supplies the names and formatted prices that
                        // showDialogPurchaseFix puts into each dialog.
                        mIapHelper.getProductsDetails(itemIds.toString()) { errorVo, productList ->
                            if (errorVo != null && errorVo.errorCode == 0 && productList != null) {
                                showDialogPurchaseFix(productList)
                            } else {
                                payError(1, errorVo?.errorString ?: "_errorVo is null")
                            }
                        }
                    } ?: AlertDialog.Builder(this).setMessage(getString(R.string.bbg_text_pay_dialog_1_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.bbg_text_pay_dialog_1_btn)) { _, _ ->
                            finish()
                        }.show()
                } else {
                    // In normal mode only mProductId is looked up, and its currency and price
                    // become the order.
                    mIapHelper.getProductsDetails(
                        mProductId
                    ) { errorVo, productList ->
                        if (errorVo != null && errorVo.errorCode == 0) {
                            productList?.takeIf { it.size > 0 }?.let {
                                // createOrder runs once for each product returned, so a list of
                                // two products would create two orders.
                                productList.forEach {
                                    createOrder(it.currencyCode, it.itemPrice.toString())
                                }
                            } ?: payError(1, "getProductsDetails: productList is empty")
                        } else {
                            payError(
                                1,
                                errorVo?.errorString ?: "_errorVo is null"
                            )
                        }
                    }
                }
            } else {
                payError(1, "onGetOwnedProducts Error")
            }
        }
    }

    /**
     * Holds the purchaseId of the last consumable payment that still waits for consumption. An
     * empty value means startConsume has nothing to consume, and it is cleared again after a
     * successful consume.
     */
    private var mConsumablePurchaseIDs = ""

    override fun launchPurchase(order: String) {
        // The order string goes in as the pass-through parameter. Verification later uses that
        // value, not mProductId, to link the purchase to its order.
        mIapHelper.startPayment(
            mProductId, order
        ) { errorVo, purchaseVo ->
            if (errorVo != null && errorVo.errorCode == 0) {
                purchaseVo?.let {
                    // Only purchases that carry a pass-through parameter are verified; others fail.
                    // The order passed to startPayment comes back Base64-encoded under
                    // mPassThroughParam, and it is decoded below.
                    if (purchaseVo.passThroughParam != null) {
                        //Consuming
                        // A consumable is saved so that startConsume can consume it after
                        // verification; any other purchase leaves nothing to consume.
                        mConsumablePurchaseIDs = if (purchaseVo.isConsumable) purchaseVo.purchaseId else ""
                        // A malformed jsonString, or a pass-through value that Base64.decode
                        // rejects, lands in the catch and is reported as payError(1).
                        try {
                            val purchaseObject = JSONObject(purchaseVo.jsonString)
                            val orderNum = String(
                                Base64.decode(
                                    purchaseObject.optString(
                                        "mPassThroughParam"
                                    ), Base64.DEFAULT
                                )
                            )
                            UploadPayInfo().run {
                                this.orderNum = orderNum
                                // payResult carries the Samsung purchase id, and in purchase-fix
                                // mode startConsume matches owned purchases against it.
                                this.payResult = purchaseObject.optString("mPurchaseId", "")
                                this.channelOrderNum = purchaseObject.optString("mPaymentId", "")
                                this.purchaseDate = purchaseObject.optString("mPurchaseDate", "")
                                this.protocolVersion = "6.1"
                                verifyPayResult(orderNum, this)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            payError(1, e.message.toString())
                        }

                        //上傳AppsFlyer事件
                        uploadAppFlyer(it)
                    } else {
                        payError(-1, "_passThroughParam: null")
                    }
                } ?: payError(-1, "_purchaseVo: null")
            } else if (errorVo != null && errorVo.errorCode == 1) {
                payCancle()
            } else {
                // Any other code, or a null error object, fails with -1. For a null errorVo the
                // message is the text "null".
                payError(
                    -1,
                    errorVo.toString()
                )
            }
        }
    }

    /**
     * Filled once in initPay with the owned consumables. It is read by showDialogPurchaseFix to
     * build the dialogs and by startConsume to find the purchase id.
     */
    private val purchaseList = ArrayList<OwnedProductVo>()
    /**
     * A purchase whose item has no matching product still gets a dialog, with empty name and price
     * text. Only the button press starts verification, so purchases are verified one by one as the
     * user confirms them.
     */
    private fun showDialogPurchaseFix(productList: List<ProductVo>) {
        purchaseList.forEach {
            val product = productList.find { product -> product.itemId == it.itemId }
            AlertDialog.Builder(this@SamsungV6PayActivity)
                .setMessage(
                    getString(
                        R.string.bbg_text_pay_dialog_2_message,
                        product?.itemName ?: "", product?.itemPriceString ?: "", it.purchaseDate
                    )
                )
                .setCancelable(false)
                .setPositiveButton(getString(R.string.bbg_text_pay_dialog_2_btn)) { _, _ ->
                    try {
                        // Parses the owned purchase's JSON in the same way as launchPurchase, so
                        // fix-mode verification receives the same UploadPayInfo fields as a fresh
                        // purchase.
                        val purchaseObject = JSONObject(
                            it.jsonString
                        )
                        val orderNum =
                            String(
                                Base64.decode(
                                    purchaseObject.optString(
                                        "mPassThroughParam"
                                    ), Base64.DEFAULT
                                )
                            )

                        UploadPayInfo().run {
                            this.orderNum = orderNum
                            this.payResult = purchaseObject.optString("mPurchaseId", "")
                            this.channelOrderNum = purchaseObject.optString("mPaymentId", "")
                            this.purchaseDate = purchaseObject.optString("mPurchaseDate", "")
                            this.protocolVersion = "6.1"
                            verifyPayResult(orderNum, this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        payError(1, e.message.toString())
                    }
                }.show()
        }
    }

    // 消费
    override fun startConsume(uploadPayInfo: UploadPayInfo) {
        // In purchase-fix mode the id to consume is found by matching payResult, which holds
        // mPurchaseId, against the owned list. If nothing matches, an empty string is passed.
        // Otherwise the id saved from the last purchase is used, and a purchase that is not
        // consumable is done once verified.
        val purchaseIDs = if (isPurchaseFix) purchaseList.find { it.purchaseId == uploadPayInfo.payResult }?.purchaseId
            ?: "" else mConsumablePurchaseIDs
        // Only normal mode ends early here: a non-consumable purchase counts as paid without
        // calling the helper.
        if (!isPurchaseFix && purchaseIDs.isEmpty()) {
            paySuccess()
            return
        }
        mIapHelper.consumePurchasedItems(
            purchaseIDs
        ) { errorVo, consumeList ->
            if (errorVo!!.errorCode == 0) {
                try {
                    // Only entries with status 0 count as consumed. Other entries, or no entry,
                    // fail the payment.
                    consumeList?.takeIf { it.size > 0 }?.forEach { consumeVo ->
                        if (consumeVo.statusCode == 0) { // 去消費成功
                            // In purchase-fix mode each consumed purchase shows its own
                            // confirmation dialog instead of calling paySuccess.
                            if (isPurchaseFix) {
                                AlertDialog.Builder(this@SamsungV6PayActivity)
                                    .setMessage(getString(R.string.bbg_text_pay_dialog_3_message))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.bbg_text_pay_dialog_3_btn)) { _, _ ->
                                        consumeItemMap.remove(consumeVo.purchaseId)
                                        // The activity finishes only after the last purchase is
                                        // dismissed. With two owned consumables, the first
                                        // confirmation leaves a size of 1, and the second leaves 0
                                        // and finishes.
                                        if (consumeItemMap.size == 0 ) {
                                            finish()
                                        }
                                    }.show()
                            } else {
                                // Normal mode clears the saved id before paySuccess, so a later
                                // startConsume without a new purchase has nothing to consume and
                                // succeeds at once.
                                consumeItemMap.remove(consumeVo.purchaseId)
                                mConsumablePurchaseIDs = ""
                                paySuccess()
                            }
                        } else {
                            payError(consumeVo.statusCode, "onConsumePurchasedItems: status " + consumeVo.statusCode)
                        }
                    } ?: payError(1, "onConsumePurchasedItems: consumeList is empty")
                } catch (e: Exception) {
                    payError(
                        errorVo.errorCode,
                        "onConsumePurchasedItems: Exception :" + errorVo.errorString
                    )
                }
            } else {
                payError(
                    errorVo.errorCode,
                    "onConsumePurchasedItems: Exception :" + errorVo.errorString
                )
            }
        }
    }

    /**
     * Publishes a purchase as event 1001 under "purchase_event". The Bundle carries the same data
     * twice, under plain keys and under af_ keys.
     */
    private fun uploadAppFlyer(purchaseVo: PurchaseVo) {
        val logEvent = Bundle().apply {
            // The plain price key holds the price as text, while af_revenue below holds it as a
            // double.
            putString("price", purchaseVo.itemPrice.toString())
            putString("title", purchaseVo.itemName)
            putString("description", purchaseVo.itemDesc)
            putString("priceCurrencyCode", purchaseVo.currencyCode)
            putString("type", purchaseVo.type)
            putString("payChannel", "Samsung")
            putDouble("af_revenue", purchaseVo.itemPrice)
            putString("af_currency", purchaseVo.currencyCode)
            putString("af_content_type", purchaseVo.type)
            putString("af_content_id", purchaseVo.itemId)
            putString("productId", purchaseVo.itemId)
            putString("orderId", purchaseVo.paymentId)
            // orderNum is passThroughParam as it is stored on purchaseVo, not the string decoded
            // in launchPurchase.
            putString("orderNum", purchaseVo.passThroughParam)
        }
        LogUtil.d(logEvent.toString())
        EventPublisher.instance().publish(1001, this, "purchase_event", logEvent)
    }
}
