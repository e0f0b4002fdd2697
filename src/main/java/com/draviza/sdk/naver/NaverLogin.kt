/*
 * Runs a Naver ID login from an activity and hands the access token back through the inherited
 * returnBack callback. loginDetail reads the client id, secret and app name from string resources
 * looked up by name, initializes the Naver SDK, then starts authentication. On failure or error it
 * only shows a toast built from the SDK's last error description, and returnBack is not called.
 */
package com.draviza.sdk.naver

import android.app.Activity
import android.content.Intent
import com.draviza.sdk.model.LoginOperation
import com.draviza.sdk.ui.ShowToast
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.EncryptedPreferences
import com.navercorp.nid.oauth.OAuthLoginCallback

class NaverLogin(var activity: Activity) : LoginOperation() {


    /**
     * Empty: the login result arrives through the callback passed to authenticate.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun loginDetail() {
        val clientId = activity.getString(getStringId(activity, "bbg_naver_clientId"))
        val clientSecret = activity.getString(getStringId(activity, "bbg_naver_clientSecret"))
        NaverIdLoginSDK.initialize(
            activity,
            clientId,
            clientSecret,
            activity.getString(getStringId(activity, "app_name"))
        )

        try {
            // Failures here are printed and ignored, so authentication still goes ahead.
            EncryptedPreferences.setContext(activity)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        val oAuthLoginCallback: OAuthLoginCallback = object : OAuthLoginCallback {
            override fun onSuccess() {
                val accessToken = NaverIdLoginSDK.getAccessToken()
                if (accessToken != null) {
                    returnBack.invoke(LoginTypeNaver(accessToken))
                } else {
                    // A success without a token is routed to onFailure so the user still sees the
                    // error toast.
                    onFailure(14741, "naver accessToken is null")
                }
            }

            // Ignores its own arguments and reads the SDK's last error instead.
            override fun onFailure(httpStatus: Int, message: String) {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDesc = NaverIdLoginSDK.getLastErrorDescription()
                ShowToast.showToast(
                    activity,
                    "$errorDesc \n ${activity.getString(R.string.bbg_tips_account_exception)}",
                    false
                )
            }

            override fun onError(errorCode: Int, message: String) {
                onFailure(errorCode, message)
            }
        }
        NaverIdLoginSDK.authenticate(activity, oAuthLoginCallback)
    }

    // Looks up a string resource id by name in the host app's package.
    private fun getStringId(context: Activity, name: String): Int {
        // getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException.
        return context.resources.getIdentifier(
            name,
            "string",
            context.getPackageName()
        )
    }
}
