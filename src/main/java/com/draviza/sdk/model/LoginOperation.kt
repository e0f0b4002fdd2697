package com.draviza.sdk.model

import android.content.Intent

/**
 * One way of logging in. returnBack receives the LoginType once the login succeeds.
 */
abstract class LoginOperation {
    lateinit var returnBack: (LoginType) -> Unit

    abstract fun loginDetail()

    abstract fun activityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
