package com.draviza.sdk

import android.os.Looper
import com.draviza.sdk.api.CommonApiManager
import com.draviza.sdk.model.HttpHeader
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
