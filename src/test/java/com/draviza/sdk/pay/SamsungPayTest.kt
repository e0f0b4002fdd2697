package com.draviza.sdk.pay

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.draviza.sdk.TestServer
import com.draviza.sdk.event.EventPublisher
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SamsungPayTest {
    private val server = TestServer.start()

    @Before
    fun store() {
        IapHelper.products.clear()
        IapHelper.owned.clear()
        IapHelper.setPaid(false)
        IapHelper.products.add(
            ProductVo("""{"mItemId":"gem_100","mItemName":"100 gems","mItemPrice":1000,"mItemPriceString":"1,000 KRW","mCurrencyCode":"KRW","mType":"item"}""")
        )
    }

    private fun start(fix: Boolean = false): SamsungV6PayActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SamsungV6PayActivity::class.java)
            .putExtra(BasePayActivity.EXTRA_PRODUCT_ID, "gem_100")
            .putExtra(BasePayActivity.EXTRA_PURCHASE_FIX, fix)
        return Robolectric.buildActivity(SamsungV6PayActivity::class.java, intent).setup().get()
    }

    private fun showing() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it as AlertDialog }

    private fun confirm(dialog: AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.waitFor { true }
    }

    @Test
    fun paidPurchaseIsVerifiedConsumedAndPublished() {
        val events = mutableListOf<Bundle>()
        EventPublisher.instance().register { id, _, name, bundle ->
            if (id == 1001 && name == "purchase_event") events.add(bundle)
        }
        IapHelper.setPaid(true)
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(IapHelper.owned.isEmpty())
        assertEquals("gem_100", events.single().getString("productId"))
        assertTrue(events.single().getString("orderNum") in server.orders)
    }

    @Test
    fun unpaidPurchaseIsCancelled() {
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun purchaseFixDeliversEachOwnedConsumable() {
        listOf("ORDER-C", "ORDER-D").forEach {
            server.orders.add(it)
            IapHelper.own("gem_100", it)
        }
        val activity = start(fix = true)
        val offers = showing()
        assertEquals(2, offers.size)
        offers.forEach { confirm(it) }
        TestServer.waitFor { showing().size == 2 && IapHelper.owned.isEmpty() }
        val delivered = showing()
        confirm(delivered[0])
        assertFalse(activity.isFinishing)
        confirm(delivered[1])
        assertTrue(activity.isFinishing)
    }
}
