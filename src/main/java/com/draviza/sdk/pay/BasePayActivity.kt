package com.draviza.sdk.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.draviza.sdk.api.BBGApiManager
import com.draviza.sdk.api.CommonApiManager
import com.draviza.sdk.model.UploadPayInfo
import com.draviza.sdk.ui.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * A store's purchase screen. The host app starts it with EXTRA_PRODUCT_ID, and
 * EXTRA_PURCHASE_FIX to deliver owned purchases instead; the result carries EXTRA_CODE and
 * EXTRA_MSG.
 */
abstract class BasePayActivity : Activity() {
    var mProductId = ""
    var isPurchaseFix = false
    var developerMode = false
    var purchaseAppKey = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonApiManager.initHeader(this)
        mProductId = intent.getStringExtra(EXTRA_PRODUCT_ID) ?: ""
        isPurchaseFix = intent.getBooleanExtra(EXTRA_PURCHASE_FIX, false)
        developerMode = intent.getBooleanExtra(EXTRA_DEVELOPER_MODE, false)
        initPay()
    }

    abstract fun initPay()

    abstract fun launchPurchase(order: String)

    abstract fun startConsume(uploadPayInfo: UploadPayInfo)

    /**
     * Asks the server for an order number for mProductId and launches the store's purchase with it.
     */
    fun createOrder(currency: String, price: String) {
        LoadingDialog.show(this)
        CommonApiManager.retrofit(BBGApiManager) {
            api = BBGApiManager.service.createOrder(JsonObject().apply {
                addProperty("productId", mProductId)
                addProperty("currency", currency)
                addProperty("price", price)
            })
            onSuccess {
                LoadingDialog.dismiss()
                launchPurchase(it.data["orderNum"].asString)
            }
            onFailed { code, msg -> payError(code, msg) }
        }
    }

    /**
     * Has the server verify the purchase of orderNum, then consumes it in the store.
     */
    fun verifyPayResult(orderNum: String?, info: UploadPayInfo) {
        LoadingDialog.show(this)
        CommonApiManager.retrofit(BBGApiManager) {
            api = BBGApiManager.service.verifyPay(Gson().toJsonTree(info).asJsonObject.apply {
                addProperty("orderNum", orderNum)
            })
            onSuccess {
                LoadingDialog.dismiss()
                startConsume(info)
            }
            onFailed { code, msg -> payError(code, msg) }
        }
    }

    fun paySuccess() = finishWith(RESULT_OK, 0, "success")

    fun payError(code: Int, msg: String?) = finishWith(RESULT_FIRST_USER, code, msg)

    fun payCancle() = finishWith(RESULT_CANCELED, 1, "cancel")

    private fun finishWith(resultCode: Int, code: Int, msg: String?) {
        LoadingDialog.dismiss()
        setResult(resultCode, Intent().putExtra(EXTRA_CODE, code).putExtra(EXTRA_MSG, msg))
        finish()
    }

    // Looks up a string resource id by name in the host app's package; 0 when it has none.
    fun getStringId(activity: Activity, name: String): Int =
        activity.resources.getIdentifier(name, "string", activity.packageName)

    companion object {
        const val EXTRA_PRODUCT_ID = "productId"
        const val EXTRA_PURCHASE_FIX = "purchaseFix"
        const val EXTRA_DEVELOPER_MODE = "developerMode"
        const val EXTRA_CODE = "code"
        const val EXTRA_MSG = "msg"
    }
}
