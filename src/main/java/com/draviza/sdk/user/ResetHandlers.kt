/*
 * Holds the callbacks that the password reset screen gives to CommonApiManager.retrofit. A phone
 * reset that succeeds logs the account in with its new password. A code that was sent starts a
 * sixty-second countdown on the verifyCode Chronometer. A failure shows its message either in
 * errorText or as a toast.
 */
package com.draviza.sdk.user

import android.os.SystemClock
import com.draviza.sdk.bbg.LoginTypeBBG
import com.draviza.sdk.bbg.R
import com.draviza.sdk.model.ResponseData
import com.draviza.sdk.util.Md5Util

/**
 * The password was reset: logs the account in with the new one.
 */
class PhoneResetSuccess(
    private val activity: BBGRetSetPwdActivity,
    private val account: String,
    private val pwd: String
) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        // LoginTypeBBG expects the MD5 of the password, so the plain new password is hashed here.
        activity.login(LoginTypeBBG(account, Md5Util.getMD5(pwd)))
    }
}

class PhoneResetFailed(private val activity: BBGRetSetPwdActivity) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        activity.errorText.text = msg
    }
}

/**
 * The code was sent: the Chronometer counts down and can't be clicked until it ends.
 */
class VerifyCodeSuccess(private val activity: BBGRetSetPwdActivity) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        activity.verifyCode.apply {
            isClickable = false
            // A null format makes the Chronometer show only the time.
            format = null
            isCountDown = true
            // With isCountDown the Chronometer shows base minus now. A base 60,000 ms ahead
            // therefore starts the display near 01:00, and it reaches 00:00 after a minute.
            base = SystemClock.elapsedRealtime() + COUNTDOWN
            setOnChronometerTickListener { chronometer ->
                if (chronometer.base <= SystemClock.elapsedRealtime()) {
                    // Dropping the listener keeps the reset below from running again on a later
                    // tick.
                    chronometer.onChronometerTickListener = null
                    chronometer.stop()
                    chronometer.format = activity.getString(R.string.bbg_text_get_code)
                    // Setting the base redraws the text with the idle format.
                    chronometer.base = SystemClock.elapsedRealtime()
                    chronometer.isClickable = true
                }
            }
            start()
        }
    }

    companion object {
        const val COUNTDOWN = 60_000L
    }
}

class VerifyCodeFailed(private val activity: BBGRetSetPwdActivity) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        activity.showToast(msg)
    }
}

class EmailResetSuccess(private val activity: BBGRetSetPwdActivity) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        activity.showToast(response.msg ?: "")
    }
}

class EmailResetFailed(private val activity: BBGRetSetPwdActivity) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        activity.showToast(msg)
    }
}
