/*
 * Runs the Samsung payment activity under Robolectric against the in-process IapHelper store and
 * the test server. Each test then checks the activity's result code, what the store still owns and
 * which purchase events were published. Before starting, each test sets the store's paid flag,
 * catalogue or owned purchases, then waits for the activity to finish or for its dialogs. The
 * tests started with fix = true expect one dialog per owned purchase instead of a payment result,
 * and confirming those dialogs consumes and delivers the purchases.
 */
package com.draviza.sdk.pay

import android.app.Activity
import android.os.Bundle
import com.draviza.sdk.TestServer
import com.draviza.sdk.TestServer.confirm
import com.draviza.sdk.TestServer.showingDialogs
import com.draviza.sdk.event.EventPublisher
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SamsungPayTest {
    private val server = TestServer.start()

    @Before
    fun store() {
        // IapHelper keeps its catalogue, owned list and paid flag in static fields that outlive a
        // test, so each test starts with one consumable product, nothing owned and unpaid.
        IapHelper.products.clear()
        IapHelper.owned.clear()
        IapHelper.setPaid(false)
        // Type "item" makes IapHelper.own mark a purchase consumable (mConsumableYN "Y"); any
        // other type gives "N".
        IapHelper.products.add(
            ProductVo("""{"mItemId":"gem_100","mItemName":"100 gems","mItemPrice":1000,"mItemPriceString":"1,000 KRW","mCurrencyCode":"KRW","mType":"item"}""")
        )
    }

    private fun start(fix: Boolean = false) = TestServer.startPay(SamsungV6PayActivity::class.java, fix)


    @Test
    fun paidPurchaseIsVerifiedConsumedAndPublished() {
        val events = mutableListOf<Bundle>()
        // Only purchase_event with id 1001 is kept, so events.single() fails if the purchase is
        // published twice or not at all.
        EventPublisher.instance().register { id, _, name, bundle ->
            if (id == 1001 && name == "purchase_event") events.add(bundle)
        }
        // startPayment records a purchase only while paid is set, and it clears the flag after one
        // payment.
        IapHelper.setPaid(true)
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // An empty owned list shows that the consumable was consumed after verification.
        assertTrue(IapHelper.owned.isEmpty())
        assertEquals("gem_100", events.single().getString("productId"))
        // The published order number must be one the test server recorded.
        assertTrue(events.single().getString("orderNum") in server.orders)
    }

    @Test
    fun paidNonConsumableIsVerifiedAndKept() {
        // Rewriting the type to nonconsumable makes own write mConsumableYN "N", and this purchase
        // is expected to stay owned.
        IapHelper.products[0] = ProductVo(IapHelper.products[0].jsonString.replace("\"item\"", "\"nonconsumable\""))
        IapHelper.setPaid(true)
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, IapHelper.owned.size)
    }

    @Test
    fun unpaidPurchaseIsCancelled() {
        // Paid is false, so startPayment reports code 1 and the activity ends as cancelled.
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // A product the store does not know fails the payment.
        IapHelper.products.clear()
        // With an empty catalogue the expected result is RESULT_FIRST_USER, not the
        // RESULT_CANCELED of an unpaid payment.
        val unknown = start()
        TestServer.waitFor { unknown.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(unknown).resultCode)
    }

    @Test
    fun purchaseFixDeliversEachOwnedConsumable() {
        listOf("ORDER-C", "ORDER-D").forEach {
            server.orders.add(it)
            IapHelper.own("gem_100", it)
        }
        val activity = start(fix = true)
        val offers = showingDialogs()
        // There is one offer dialog per owned purchase.
        assertEquals(2, offers.size)
        offers.forEach { confirm(it) }
        // Confirming both offers consumes both purchases and leaves two delivery dialogs open.
        TestServer.waitFor { showingDialogs().size == 2 && IapHelper.owned.isEmpty() }
        val delivered = showingDialogs()
        confirm(delivered[0])
        // The activity stays open until the last delivery dialog is confirmed.
        assertFalse(activity.isFinishing)
        confirm(delivered[1])
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseFixReportsAPurchaseConsumedElsewhere() {
        server.orders.add("ORDER-E")
        IapHelper.own("gem_100", "ORDER-E")
        val activity = start(fix = true)
        // Emptying the store after start means consumePurchasedItems later finds no purchase with
        // that id and gives it status 1, which ends the activity with RESULT_FIRST_USER.
        IapHelper.owned.clear()
        confirm(showingDialogs().single())
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
    }
}
