/*
 * Runs in-app payment through the com.gaa.sdk.iap purchase client: it connects, looks up products
 * or already-owned purchases, launches a purchase, checks each returned signature, hands the
 * result to verifyPayResult and later consumes the item in startConsume. Setup in initPay leads to
 * queryOwnedProduct, which branches on isPurchaseFix. In that mode, owned purchases are stored in
 * purchaseList and each gets a dialog so it can be verified and consumed. Otherwise only
 * mProductId is looked up and createOrder is called with its price. Login-required and
 * update-required answers from any step run a flow that, on success, ends the client and repeats
 * initPay.
 */
package com.draviza.sdk.pay

import android.app.AlertDialog
import android.os.Bundle

import com.draviza.sdk.area.asia.R
import com.draviza.sdk.event.EventPublisher
import com.draviza.sdk.model.UploadPayInfo
import com.draviza.sdk.ui.LoadingDialog
import com.draviza.sdk.util.LogUtil
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener

import java.text.SimpleDateFormat
import java.util.Date

class OneStoreV7PayActivity : BasePayActivity(), PurchasesUpdatedListener {

    /**
     * Last product detail set by queryProductDetail; uploadAppFlyer publishes nothing while it is
     * still null.
     */
    var skuDetail: ProductDetail? = null
    var mPrice = ""
    var mProductName = ""
    /**
     * Set by both purchase handlers just before verifyPayResult; reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var purchase: PurchaseData
    /**
     * Built in initPay and rebuilt on each login or update retry, so onDestroy needs initPay to
     * have run first.
     */
    private lateinit var mPurchaseClient: PurchaseClient
    /**
     * Owned purchases still waiting to be consumed in isPurchaseFix mode; startConsume removes
     * entries and finishes the activity once it is empty.
     */
    private val purchaseList = mutableListOf<PurchaseData>()

    override fun initPay() {
        // purchaseAppKey is replaced only when getStringId returns a non-zero id; otherwise it
        // keeps whatever value it already had.
        getStringId(this, "one_key").takeIf { it != 0 }?.let { key ->
            purchaseAppKey = getString(key)
        }
        // The key must be stored before the builder below, because setBase64PublicKey reads it
        // back from OneStoreAppSecurity.
        OneStoreAppSecurity.setPublicKey(purchaseAppKey)

        // Registering this activity as listener routes purchase-flow results to
        // onPurchasesUpdated.
        mPurchaseClient = PurchaseClient.newBuilder(this)
            .setListener(this)
            .setBase64PublicKey(OneStoreAppSecurity.getPublicKey())
            .build()

        // Connection is asynchronous; nothing is queried until onSetupFinished reports success.
        mPurchaseClient.startConnection(object : PurchaseClientStateListener {

            override fun onSetupFinished(iapResult: IapResult) {
                when {
                    iapResult.isSuccess -> {
                        queryOwnedProduct()
                    }
                    // 10: login required
                    iapResult.responseCode == 10 -> {
                        loadLoginFlow()
                    }
                    // 11: store update or install required
                    iapResult.responseCode == 11 -> {
                        loadUpdateFlow()
                    }
                    else -> {
                        payError(iapResult.responseCode, iapResult.message)
                    }
                }
            }

            override fun onServiceDisconnected() {
                payError(1, "Service disconnected")
            }
        })
    }

    fun queryOwnedProduct() {
        // Only "inapp" purchases are listed, matching the type used for detail lookup and the
        // purchase flow.
        mPurchaseClient.queryPurchasesAsync("inapp") { iapResult, purchases ->
            when {
                iapResult.isSuccess -> {
                    val skuList = mutableListOf<String>()
                    // In fix mode the ids of every owned purchase are collected so a single detail
                    // query covers all of them.
                    if (isPurchaseFix) {
                        if (purchases != null && purchases.size > 0) {
                            purchases.forEach { purchase ->
                                skuList.add(purchase.productId)
                            }
                            purchaseList.addAll(purchases)
                            queryProductDetail(skuList)
                        } else {
                            // With nothing owned there is nothing to repair, so a non-cancelable
                            // dialog's button closes the activity.
                            AlertDialog.Builder(this)
                                .setMessage(getString(R.string.bbg_text_pay_dialog_1_message))
                                .setCancelable(false)
                                .setPositiveButton(
                                    getString(R.string.bbg_text_pay_dialog_1_btn)
                                ) { _, _ -> finish() }
                                .show()
                        }
                    } else {
                        // Normal mode asks for exactly one product, the one this payment is for.
                        skuList.add(mProductId)
                        queryProductDetail(skuList)
                    }
                }
                iapResult.responseCode == 10 -> {
                    loadLoginFlow()
                }
                iapResult.responseCode == 11 -> {
                    loadUpdateFlow()
                }
                else -> {
                    payError(iapResult.responseCode, iapResult.message)
                }
            }
        }
    }

    private fun queryProductDetail(products: List<String>) {
        val params = ProductDetailsParams.newBuilder()
            .setProductIdList(products)
            .setProductType("inapp")
            .build()
        mPurchaseClient.queryProductDetailsAsync(params) { iapResult, details ->
            when {
                iapResult.isSuccess -> {
                    if (details != null) {
                        if (isPurchaseFix) {
                            // The whole detail list goes to the fix dialog, which is driven by
                            // purchaseList rather than by the details.
                            showDialogPurchaseFix(details)
                        } else {
                            if (details.isNotEmpty()) {
                                // Each detail overwrites skuDetail, mPrice and mProductName and
                                // calls createOrder, so n details give n createOrder calls and the
                                // fields keep the last one.
                                details.forEach { detail ->
                                    skuDetail = detail
                                    mPrice = skuDetail!!.price
                                    mProductName = skuDetail!!.title
                                    // The currency passed to createOrder is always "KRW", whatever
                                    // priceCurrencyCode the detail reports.
                                    createOrder("KRW", mPrice)
                                }
                            } else {
                                payError(
                                    1,
                                    "queryProductsAsync onError:ProductDetail is null"
                                )

                            }
                        }
                    } else {
                        payError(
                            1,
                            "queryProductsAsync onError:ProductDetail is null"
                        )
                    }
                }
                iapResult.responseCode == 10 -> {
                    loadLoginFlow()
                }
                iapResult.responseCode == 11 -> {
                    loadUpdateFlow()
                }
                else -> {
                    payError(iapResult.responseCode, iapResult.message)
                }
            }
        }
    }

    private fun showDialogPurchaseFix(productDetails: List<ProductDetail>) {
        // One non-cancelable dialog is shown per stored purchase, so several owned purchases stack
        // several dialogs.
        purchaseList.iterator().forEach { purchase ->
            var productName = ""
            var price = ""
            // If no detail matches the purchase's productId, name and price stay empty strings in
            // the message.
            for (details in productDetails) {
                if (purchase.productId == details.productId) {
                    productName = details.title
                    // Price and currency are joined with no separator, e.g. "1100" and "KRW" give
                    // "1100KRW".
                    price = details.price + details.priceCurrencyCode
                    break
                }
            }

            // The purchase time in milliseconds is formatted with the device's default locale and
            // time zone.
            AlertDialog.Builder(this)
                .setMessage(
                    getString(
                        R.string.bbg_text_pay_dialog_2_message,
                        productName,
                        price,
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                            Date(purchase.purchaseTime)
                        )
                    )
                )
                .setCancelable(false)
                .setPositiveButton(getString(R.string.bbg_text_pay_dialog_2_btn)) { _, _ ->
                    UploadPayInfo().let {
                        // Packs the same fields as onPurchasesUpdated, so verification treats a
                        // repaired purchase like a fresh one.
                        it.orderNum = purchase.developerPayload
                        it.channelOrderNum = purchase.orderId
                        it.payResult = purchase.originalJson
                        // Both purchase handlers send the fixed value "21" here.
                        it.oneStoreVersion = "21"
                        it.payToken = purchase.purchaseToken
                        it.signature = purchase.signature
                        this.purchase = purchase
                        verifyPayResult(purchase.developerPayload, it)
                    }
                }
                .show()
        }
    }


    /**
     * The order string becomes the developer payload, which returns on the PurchaseData and is
     * sent on as orderNum to tie the purchase to its order.
     */
    override fun launchPurchase(order: String) {
        val params = PurchaseFlowParams.newBuilder()
            .setProductId(mProductId)
            .setProductType("inapp")
            .setDeveloperPayload(order)
            .setQuantity(1)
            .setProductName("")
            .setGameUserId("")
            .setPromotionApplicable(false)
            .build()
        // The result does not come back here; it arrives in onPurchasesUpdated.
        mPurchaseClient.launchPurchaseFlow(this, params)

    }

    override fun onPurchasesUpdated(
        iapResult: IapResult,
        purchaseDataList: MutableList<PurchaseData>?
    ) {
        if (iapResult.isSuccess && purchaseDataList != null) {
            // Each purchase is checked against its originalJson and signature before anything is
            // sent on. A failed check reports payError with code 1 for that purchase alone, and
            // the rest are still processed.
            purchaseDataList.iterator().forEach { purchase ->
                if (OneStoreAppSecurity.verifyPurchase(purchase.originalJson, purchase.signature)) {
                    UploadPayInfo().let {
                        it.orderNum = purchase.developerPayload
                        it.channelOrderNum = purchase.orderId
                        it.payResult = purchase.originalJson
                        it.oneStoreVersion = "21"
                        it.payToken = purchase.purchaseToken
                        it.signature = purchase.signature
                        this.purchase = purchase
                        verifyPayResult(purchase.developerPayload, it)
                    }
                    // Runs after verifyPayResult has been called, and only for purchases whose
                    // signature checked out.
                    uploadAppFlyer(purchase)
                } else {
                    payError(
                        1,
                        "Signature 정보가 유효하지 않습니다.\\n\\nSignature information is invalid."
                    )
                }
            }

        } else if (iapResult.responseCode == 1) {
            // 1: user canceled
            payCancle()
        } else if (iapResult.responseCode == 10) {
            loadLoginFlow()
        } else if (iapResult.responseCode == 11) {
            loadUpdateFlow()
        } else {
            payError(iapResult.responseCode, iapResult.message)
        }
    }

    override fun startConsume(uploadPayInfo: UploadPayInfo) {
        // The purchase is rebuilt from the stored JSON, signature and purchaseAppKey instead of
        // reusing the purchase field.
        val consumeParams = ConsumeParams.newBuilder()
            .setDeveloperPayload(uploadPayInfo.orderNum)
            .setPurchaseData(
                PurchaseData(
                    uploadPayInfo.payResult,
                    uploadPayInfo.signature,
                    purchaseAppKey
                )
            )
            .build()
        // In fix mode each consumed item gets a confirmation dialog, and the activity finishes
        // only after its button has emptied purchaseList. Normal mode ends with paySuccess.
        mPurchaseClient.consumeAsync(consumeParams) { iapResult, purchaseData ->
            if (iapResult.isSuccess) {
                if (isPurchaseFix) {
                    AlertDialog.Builder(this)
                        .setMessage(getString(R.string.bbg_text_pay_dialog_3_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.bbg_text_pay_dialog_3_btn)) { _, _ ->
                            purchaseList.remove(purchaseData)
                            // Dismissed in fix mode on every confirmation, including while other
                            // purchases are still pending.
                            LoadingDialog.dismiss()
                            if (purchaseList.size == 0) {
                                finish()
                            }
                        }
                        .show()
                } else {
                    paySuccess()
                }
            } else if (iapResult.responseCode == 11) {
                loadUpdateFlow()
            } else {
                payError(iapResult.responseCode, iapResult.message)
            }
        }
    }

    /**
     * Its callback only ends the connection and reruns setup on success; any failure becomes
     * payError with the flow's own code.
     */
    private fun loadUpdateFlow() {
        mPurchaseClient.launchUpdateOrInstallFlow(this) { result ->
            if (result.isSuccess) {
                // A successful update or install ends this client's connection and reruns the
                // whole setup, which builds a new client and connects again.
                mPurchaseClient.endConnection()
                initPay()
            } else {
                payError(result.responseCode, result.message)
            }
        }
    }

    /**
     * Same retry pattern as loadUpdateFlow, so a successful login restarts from connection and the
     * owned-purchase query.
     */
    private fun loadLoginFlow() {
        mPurchaseClient.launchLoginFlowAsync(this) { result ->
            if (result.isSuccess) {
                // A successful login ends this client's connection and reruns the whole setup,
                // which builds a new client and connects again.
                mPurchaseClient.endConnection()
                initPay()
            } else {
                payError(result.responseCode, result.message)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and releases the client's connection along with the activity.
        mPurchaseClient.endConnection()
    }

    private fun uploadAppFlyer(purchaseData: PurchaseData) {
        skuDetail?.let {
            EventPublisher.instance()
                .publish(
                    1001,
                    this,
                    "purchase_event",
                    Bundle().apply {
                        putString("price", it.price)
                        putString("title", it.title)
                        // The description key is filled with the product title, not a separate
                        // description.
                        putString("description", it.title)
                        putString("priceCurrencyCode", it.priceCurrencyCode)
                        putString("type", it.type)
                        putString("payChannel", "iapOneStore")
                        putDouble("af_revenue", it.price.toDouble())
                        putString("af_currency", it.priceCurrencyCode)
                        putString("af_content_type", it.type)
                        putString("af_content_id", purchaseData.productId)
                        putString("productId", purchaseData.productId)
                        putString("orderId", purchaseData.orderId)
                        putString("orderNum", purchaseData.developerPayload)
                    }.also {
                        // The bundle is logged before it is published.
                        LogUtil.d(it.toString())
                    })
        }
    }
}
