/*
 * The login screen. The Naver button starts a NaverLogin whose returnBack is
 * BaseLoginActivity.login, and the forget_pwd_text view replaces this screen with the reset
 * screen.
 */
package com.draviza.sdk.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.draviza.sdk.bbg.R
import com.draviza.sdk.model.LoginOperation
import com.draviza.sdk.naver.NaverLogin

class BBGLoginActivity : BaseLoginActivity() {
    /**
     * Kept so that onActivityResult can hand the result of the flow it started back to that flow.
     * It is null until the Naver button is tapped.
     */
    private var loginOperation: LoginOperation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bbg_activity_login)
        findViewById<View>(R.id.naver_login_button).setOnClickListener {
            // Each tap builds a new operation that replaces the previous one.
            loginOperation = NaverLogin(this).apply {
                returnBack = ::login
                loginDetail()
            }
        }
        findViewById<View>(R.id.forget_pwd_text).setOnClickListener {
            startActivity(Intent(this, BBGRetSetPwdActivity::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginOperation?.activityResult(requestCode, resultCode, data)
    }
}
