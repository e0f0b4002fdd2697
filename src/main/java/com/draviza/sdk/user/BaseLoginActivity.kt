package com.draviza.sdk.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.draviza.sdk.api.BBGApiManager
import com.draviza.sdk.api.CommonApiManager
import com.draviza.sdk.model.CurrentLoginUser
import com.draviza.sdk.model.HttpHeader
import com.draviza.sdk.model.LoginType
import com.draviza.sdk.ui.ShowToast
import com.draviza.sdk.util.SharePrefUtil
import com.google.gson.Gson

open class BaseLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonApiManager.initHeader(this)
    }

    /**
     * True when the host game's bbg_game_region is cn, in any case.
     */
    fun isCnArea(): Boolean =
        CommonApiManager.hostString(this, "bbg_game_region").equals("cn", ignoreCase = true)

    fun showToast(msg: String) {
        ShowToast.showToast(this, msg, false)
    }

    fun hideKeyboard(view: View?) {
        view ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Sends what a login operation handed back to the server's login. The user it answers is
     * stored under sp_current_login_user and the screen finishes with RESULT_OK.
     */
    fun login(loginType: LoginType) {
        CommonApiManager.retrofit(BBGApiManager) {
            api = BBGApiManager.service.login(Gson().toJsonTree(loginType))
            onSuccess {
                val user = Gson().fromJson(it.data, CurrentLoginUser::class.java)
                SharePrefUtil.saveObject(this@BaseLoginActivity, "sp_current_login_user", user)
                HttpHeader.accessToken = user.accessToken
                setResult(RESULT_OK)
                finish()
            }
            onFailed { _, msg -> showToast(msg) }
        }
    }
}
