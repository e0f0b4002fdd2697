package com.draviza.sdk.ui

import android.os.SystemClock

object UIUtils {
    private const val CLICK_INTERVAL = 1000L
    private var lastClickTime = 0L

    /**
     * False for a click that follows the last one within CLICK_INTERVAL.
     */
    fun isOneClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL) return false
        lastClickTime = now
        return true
    }
}
