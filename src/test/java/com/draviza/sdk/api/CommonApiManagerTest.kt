/*
 * Robolectric tests of the request plumbing and of the language mapping. One test sends a payment
 * verification for an unknown order to the test server and checks that the nonzero code and
 * message reach onFailed on the main thread. The other sets several locales and checks which
 * language BBGLanguage resolves for each.
 */
package com.draviza.sdk.api

import android.os.Looper
import com.draviza.sdk.TestServer
import com.draviza.sdk.model.BBGLanguage
import com.draviza.sdk.model.ResponseData
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CommonApiManagerTest {

    @Test
    fun requestCarriesHeaderAndNonZeroCodeReachesOnFailed() {
        TestServer.start()
        var success: ResponseData? = null
        var failed: Pair<Int, String>? = null
        var onMain = false
        // The stand-in answers 1001 when the header query is missing, 1007 for an unknown order.
        CommonApiManager.retrofit(BBGApiManager) {
            api = BBGApiManager.service.verifyPay(JsonObject().apply { addProperty("orderNum", "none") })
            onSuccess { success = it }
            onFailed { code, msg ->
                onMain = Looper.myLooper() == Looper.getMainLooper()
                failed = code to msg
            }
        }
        TestServer.waitFor { failed != null }
        // Getting 1007 rather than 1001 shows that the interceptor appended the header query.
        assertEquals(1007, failed!!.first)
        assertEquals("Unknown order none", failed!!.second)
        assertTrue(onMain)
        assertNull(success)
    }

    @Test
    fun languageMapsLocales() {
        // Chinese for China, for Singapore or in the Hans script maps to simplified Chinese, and
        // Taiwan maps to traditional Chinese. Korean maps to Korea, and Swedish falls back to US
        // English.
        val cases = mapOf(
            Locale("zh", "CN") to Locale.SIMPLIFIED_CHINESE,
            Locale("zh", "SG") to Locale.SIMPLIFIED_CHINESE,
            Locale.forLanguageTag("zh-Hans") to Locale.SIMPLIFIED_CHINESE,
            Locale("zh", "TW") to Locale.TRADITIONAL_CHINESE,
            Locale("ko") to Locale.KOREA,
            Locale("sv", "SE") to Locale.US
        )
        cases.forEach { (given, expected) ->
            BBGLanguage.setLanguage(given)
            assertEquals(given.toString(), expected, BBGLanguage.getLanguage())
        }
    }
}
