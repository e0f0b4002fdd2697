package com.draviza.sdk.ui

import android.app.Activity
import android.app.ProgressDialog

/**
 * One loading dialog at a time, shown while the server is asked.
 */
object LoadingDialog {
    private var dialog: ProgressDialog? = null

    fun show(activity: Activity) {
        dismiss()
        dialog = ProgressDialog(activity).apply {
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
