/*
 * Shows msg as a toast, long or short as isLong chooses.
 */
package com.draviza.sdk.ui

import android.content.Context
import android.widget.Toast

object ShowToast {
    fun showToast(context: Context, msg: String, isLong: Boolean) {
        Toast.makeText(context, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
