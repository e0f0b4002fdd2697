package com.draviza.sdk.util

import android.content.Context
import android.util.Log
import java.io.File

object LogUtil {
    private const val TAG = "BBGSdk"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * True when a file of that name stands in the app's external files folder: a switch that a
     * tester drops on the device.
     */
    fun logToFile(context: Context, name: String): Boolean =
        context.getExternalFilesDir(null)?.let { File(it, name).exists() } ?: false
}
