package com.draviza.sdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.draviza.sdk.api.CommonApiManager
import com.draviza.sdk.model.HttpHeader
import com.draviza.sdk.pay.BasePayActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdkserver.SdkServer

/**
 * The SDK server stand-in, started once in-process; HttpHeader points at it.
 */
object TestServer {
    val server by lazy { SdkServer(0) }

    fun start(): SdkServer {
        CommonApiManager.initHeader(RuntimeEnvironment.getApplication())
        HttpHeader.baseUrl = server.baseUrl()
        return server
    }

    // Runs the main looper until condition holds, for the server's answers to arrive.
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    // Starts a pay screen for gem_100 as the host app does.
    fun <T : BasePayActivity> startPay(type: Class<T>, fix: Boolean): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
            .putExtra(BasePayActivity.EXTRA_PRODUCT_ID, "gem_100")
            .putExtra(BasePayActivity.EXTRA_PURCHASE_FIX, fix)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun showingDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it as AlertDialog }

    fun confirm(dialog: AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }
}
