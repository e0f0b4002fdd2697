/*
 * Robolectric tests of the OneStore pay screen against the test server. Before each test,
 * PurchaseClient's products, owned purchases, paid flag and store state are reset, and one gem_100
 * product is added. The tests cover a paid purchase, an unpaid one, purchase fix with owned orders
 * and with none, the store's login and update flows, and the server refusing an order it never
 * issued.
 */
package com.draviza.sdk.pay

import android.app.Activity
import com.draviza.sdk.TestServer
import com.draviza.sdk.TestServer.confirm
import com.draviza.sdk.TestServer.showingDialogs
import com.draviza.sdk.model.UploadPayInfo
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OneStorePayTest {
    private val server = TestServer.start()

    @Before
    fun store() {
        PurchaseClient.products.clear()
        PurchaseClient.owned.clear()
        PurchaseClient.setPaid(false)
        PurchaseClient.setStoreState(0, 0)
        PurchaseClient.products.add(ProductDetail("gem_100", "100 gems", "1000", "KRW"))
    }

    private fun start(fix: Boolean = false) = TestServer.startPay(OneStoreV7PayActivity::class.java, fix)


    @Test
    fun paidPurchaseIsRefusedBySignatureCheckThenVerifiedAndConsumed() {
        PurchaseClient.setPaid(true)
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        // The purchase is paid in the store, but the local signature check refuses it. The screen
        // therefore finishes through payError while the purchase stays owned.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        val purchase = PurchaseClient.owned.single()
        // The developer payload is the order number that the server issued through createOrder.
        assertTrue(purchase.developerPayload in server.orders)

        // What stands behind the signature check.
        activity.verifyPayResult(purchase.developerPayload, UploadPayInfo().apply {
            orderNum = purchase.developerPayload
            payResult = purchase.originalJson
            signature = purchase.signature
        })
        // After the server verifies the order, startConsume runs. RESULT_OK and an empty owned
        // list show that the consume completed.
        TestServer.waitFor { shadowOf(activity).resultCode == Activity.RESULT_OK }
        assertTrue(PurchaseClient.owned.isEmpty())
    }

    @Test
    fun unpaidPurchaseIsCancelled() {
        val activity = start()
        TestServer.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Code 1 is what payCancle puts in EXTRA_CODE.
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra(BasePayActivity.EXTRA_CODE, 0))
    }

    @Test
    fun purchaseFixDeliversEachOwnedPurchase() {
        listOf("ORDER-A", "ORDER-B").forEach {
            server.orders.add(it)
            PurchaseClient.own("gem_100", it)
        }
        val activity = start(fix = true)
        val offers = showingDialogs()
        // There is one offer dialog per owned purchase, and confirming each one verifies it. Once
        // both purchases are consumed, two delivery dialogs appear, and the screen finishes only
        // after the last of them is confirmed.
        assertEquals(2, offers.size)
        offers.forEach { confirm(it) }
        TestServer.waitFor { showingDialogs().size == 2 && PurchaseClient.owned.isEmpty() }
        val delivered = showingDialogs()
        confirm(delivered[0])
        assertFalse(activity.isFinishing)
        confirm(delivered[1])
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseFixWithNothingOwnedFinishes() {
        val activity = start(fix = true)
        confirm(showingDialogs().single())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storeFlowsAndServerRefusal() {
        // Login needed, then the login flow succeeds: the setup reruns and ends unpaid.
        PurchaseClient.setStoreState(10, 0)
        val login = start()
        TestServer.waitFor { login.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)

        // Update needed, and the update flow fails.
        PurchaseClient.setStoreState(11, 2)
        val update = start()
        assertTrue(update.isFinishing)
        // The failing code given to setStoreState, 2, comes back in EXTRA_CODE.
        assertEquals(2, shadowOf(update).resultIntent.getIntExtra(BasePayActivity.EXTRA_CODE, 0))

        // The server refuses an order it never issued.
        PurchaseClient.own("gem_100", "FORGED")
        val fix = start(fix = true)
        confirm(showingDialogs().single())
        TestServer.waitFor { fix.isFinishing }
        // The server's 1007 reaches payError, and the purchase stays owned because nothing was
        // consumed.
        assertEquals(1007, shadowOf(fix).resultIntent.getIntExtra(BasePayActivity.EXTRA_CODE, 0))
        assertEquals(1, PurchaseClient.owned.size)
    }
}
