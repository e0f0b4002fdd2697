/*
 * Drives the password-reset screen, which verifies by phone code or by email, and sends the reset
 * request through BBGApiManager. setLayout inflates the phone layout and binds the lateinit views,
 * so it must run before any click or check touches them. onClick dispatches on view id: the submit
 * button runs checkInput, hashes the new password and posts it, while the code button sends a
 * country code taken from the region selector. Choosing email reset swaps in a second layout and
 * sets isUseEmail, which makes the back button rebuild the phone layout instead of returning to
 * login.
 */
package com.draviza.sdk.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow

import com.draviza.sdk.api.BBGApiManager
import com.draviza.sdk.api.CommonApiManager
import com.draviza.sdk.bbg.EmailTypeBBG
import com.draviza.sdk.bbg.R
import com.draviza.sdk.bbg.RegisterTypeBBG
import com.draviza.sdk.ui.UIUtils
import com.draviza.sdk.util.Md5Util
import com.draviza.sdk.util.SharePrefUtil

import com.google.gson.Gson

import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

class BBGRetSetPwdActivity : BaseLoginActivity(), View.OnClickListener {
    /**
     * True while the email layout is showing; the back button reads it to choose between restoring
     * the phone layout and leaving for the login screen.
     */
    var isUseEmail = false
    lateinit var phoneNumEditText: EditText
    lateinit var newPwdEditText: EditText
    lateinit var confirmPwdEditText: EditText
    lateinit var verificationCodeEditText: EditText
    lateinit var errorText: TextView
    lateinit var verifyCode: Chronometer
    lateinit var accountEditText: EditText
    lateinit var region_code: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
    }

    /**
     * Called from onCreate and again from the back button, so every view field is looked up afresh
     * each time the phone layout is rebuilt.
     */
    private fun setLayout() {
        setContentView(R.layout.bbg_activity_phone_reset)
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener(this)
        findViewById<Button>(R.id.button).setOnClickListener(this)
        val emailRetPwdButton = findViewById<TextView>(R.id.reset_pwd_by_email_button)
        accountEditText = findViewById(R.id.account_edit_text)
        // In the CN area the separate account field and the email option are hidden, and the phone
        // number itself serves as the account.
        if (isCnArea()) {
            findViewById<RelativeLayout>(R.id.account_layout).visibility = View.GONE
            emailRetPwdButton.visibility = View.GONE
        } else {
            emailRetPwdButton.setOnClickListener(this)
        }

        phoneNumEditText = findViewById(R.id.phone_edit_text)
        newPwdEditText = findViewById(R.id.new_pwd_edit_text)
        confirmPwdEditText = findViewById(R.id.confirm_password_edit_text)
        verificationCodeEditText = findViewById(R.id.captcha_edit_text)
        errorText = findViewById(R.id.reset_pwd_error_tips)
        verifyCode = findViewById(R.id.get_verification_code)

        verifyCode.setOnClickListener(this)
        region_code = findViewById(R.id.region_code_selector)
        region_code.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_layout -> {
                // Leaving email mode only rebuilds the phone layout, so anything typed before the
                // switch is not restored.
                if (isUseEmail) {
                    setLayout()
                    isUseEmail = false
                } else {
                    startActivity(Intent(this, BBGLoginActivity::class.java))
                    finish()
                }
            }

            R.id.button -> {
                val errorMsg = checkInput()
                if (errorMsg.isEmpty()) {

                    // For CN the phone number doubles as the account; elsewhere the account field
                    // is sent, and the phone is still passed as its own field.
                    val account = if (isCnArea()) {
                        phoneNumEditText.text.toString();
                    } else {
                        accountEditText.text.toString()
                    }
                    val pwd = newPwdEditText.text.toString()
                    // Only the MD5 hash goes into the request body, while the plain password is
                    // handed to PhoneResetSuccess.
                    val md5Pwd = Md5Util.getMD5(pwd)
                    val phone = phoneNumEditText.text.toString()
                    val code = verificationCodeEditText.text.toString()
                    val bbgType = RegisterTypeBBG(account, md5Pwd, phone, code)

                    // Inside the block, api names the call to make and onSuccess/onFailed attach
                    // the handler objects for its result.
                    CommonApiManager.retrofit(BBGApiManager) {
                        api =
                            BBGApiManager.service.phoneRetSetPwd(Gson().toJsonTree(bbgType))
                        onSuccess(
                            PhoneResetSuccess(
                                this@BBGRetSetPwdActivity,
                                account,
                                pwd
                            )
                        )
                        onFailed(PhoneResetFailed(this@BBGRetSetPwdActivity))
                    }
                } else {
                    errorText.text = errorMsg
                }
                // The keyboard is hidden whether validation passed or failed.
                hideKeyboard(v)
            }

            R.id.get_verification_code -> {
                // A code request goes out only when UIUtils.isOneClick() returns true and
                // checkPhoneParam accepts the phone and region.
                if (UIUtils.isOneClick() && checkPhoneParam()) {
                    CommonApiManager.retrofit(BBGApiManager) {

                        api = BBGApiManager.service.verifyPhoneCode(
                            phoneNumEditText.text.toString(),
                            RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"),
                                "{\"countryCode\":\"${region_code.text.toString().substringAfter("+")}\"}"
                            )
                        )
                        onSuccess(VerifyCodeSuccess(this@BBGRetSetPwdActivity))
                        onFailed(VerifyCodeFailed(this@BBGRetSetPwdActivity))
                    }
                }
                hideKeyboard(v)
            }

            R.id.region_code_selector -> {
                val regionList =
                    resources.getStringArray(R.array.region_list).asList()

                // A list saved in shared preferences under "sp_region_code" replaces the bundled
                // region array, but only if it really is a List.
                val tempList = SharePrefUtil.readObject(this, "sp_region_code")
                var useList: List<*> = regionList
                if (tempList != null) {
                    if (tempList is List<*>) {
                        useList = tempList
                    }
                }

                val pop = ListPopupWindow(this@BBGRetSetPwdActivity)
                pop.setAdapter(
                    ArrayAdapter<Any?>(
                        this,
                        android.R.layout.simple_list_item_1,
                        useList
                    )
                )
                pop.anchorView = region_code
                pop.width = ListPopupWindow.WRAP_CONTENT
                pop.height = ListPopupWindow.MATCH_PARENT
                pop.isModal = true
                pop.setOnItemClickListener { _, _, i, _ ->
                    val select: String = useList[i] as String
                    region_code.text = select
                    pop.dismiss()
                }
                pop.show()

            }

            R.id.reset_pwd_by_email_button -> {
                isUseEmail = true
                // Replaces the whole content view, so the phone-layout fields keep pointing at
                // views that are no longer shown until setLayout runs again.
                setContentView(R.layout.bbg_activity_email_reset)
                val emailEditText = findViewById<EditText>(R.id.email_edit_text)
                // A local lookup in the email layout; the accountEditText field is not updated
                // here.
                val accEditText = findViewById<EditText>(R.id.account_edit_text)
                val emailResetPwdButton = findViewById<Button>(R.id.email_reset_button)
                emailResetPwdButton.setOnClickListener {
                    val email = emailEditText.text.toString()
                    val account = accEditText.text.toString()
                    if (checkEmail(email, account)) {
                        CommonApiManager.retrofit(BBGApiManager) {

                            this.api =
                                BBGApiManager.service.emailRetSetPwd(
                                    Gson().toJsonTree(
                                        EmailTypeBBG(
                                            email,
                                            account
                                        )
                                    )
                                )
                            onSuccess(EmailResetSuccess(this@BBGRetSetPwdActivity))
                            onFailed(EmailResetFailed(this@BBGRetSetPwdActivity))
                        }
                    }
                    hideKeyboard(it)
                }
            }
        }
    }

    /**
     * Returns the first error message found, or an empty string when every field passes; the
     * caller treats the empty string as success.
     */
    private fun checkInput(): String {
        val phone = phoneNumEditText.text.toString()
        val pwd = newPwdEditText.text.toString()
        val comPwd = confirmPwdEditText.text.toString()
        val code = verificationCodeEditText.text.toString()

        // Spaces in the phone or code are caught before any other rule, so "12 34" reports the
        // space error even if other fields are empty.
        return if (phone.contains(" ") || code.contains(" ")) {
            getString(R.string.bbg_tips_text_contains_space)
        } else {
            if (!isCnArea()) {
                val account = accountEditText.text.toString()
                if (account.contains(" ")) {
                    return getString(R.string.bbg_tips_text_contains_space)
                } else {// 6-18个字符，首字符为字母
                    val regex = "^[a-zA-Z]\\w{5,17}$"
                    val matches = Pattern.compile(regex).matcher(account).matches()
                    if (!matches) return getString(R.string.bbg_tips_account_format_error)
                }
            }

            // Matching the placeholder resource means no region has been picked yet.
            if (getString(R.string.bbg_tips_phone_area_code).equals(region_code.text)) {
                getString(R.string.bbg_tips_phone_area_code_select)
            } else if (phone.isEmpty()) {
                getString(R.string.bbg_tips_phone_num_can_not_empty)
            } else if (code.isEmpty()) {
                getString(R.string.bbg_tips_verify_code_can_not_empty)
            } else if (pwd.isEmpty()) {
                getString(R.string.bbg_tips_password_can_not_empty)
            } else if (!pwd.matches(Regex("^(?![0-9]+\$)(?![a-z]+\$)(?![A-Z]+\$)(?![,\\.#%\'\\+\\*\\-:;^_`]+\$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{8,20}\$"))) {
                getString(R.string.bbg_tips_password_format_wrong)
            } else if (comPwd.isEmpty()) {
                getString(R.string.bbg_tips_password_can_not_empty)
            } else {
                // The confirmation is compared with the raw password only after the format check,
                // so a mismatch on a badly formed password reports the format error first.
                if (comPwd != pwd) {
                    getString(R.string.bbg_tips_confirm_password_different)
                } else {
                    ""
                }
            }
        }
    }

    /**
     * Reports problems by toast rather than through errorText, and tests the empty phone before
     * the unpicked region, the reverse of checkInput.
     */
    private fun checkPhoneParam(): Boolean {
        if (phoneNumEditText.text.toString().isEmpty()) {
            showToast(getString(R.string.bbg_tips_phone_num_can_not_empty))
            return false
        }
        if (getString(R.string.bbg_tips_phone_area_code).equals(region_code.text)) {
            showToast(getString(R.string.bbg_tips_phone_area_code_select))
            return false
        }
        return true
    }

    private fun checkEmail(email: String, account: String): Boolean {
        if (!email.contains(" ") && !account.contains(" ")) {
            val regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$"
            val matches = Pattern.compile(regex).matcher(email).matches()
            if (!matches) {
                showToast(getString(R.string.bbg_tips_email_format_error))
                return false
            }
            // The same account rule that checkInput applies in non-CN areas: "abc12" fails at five
            // characters, "abc123" passes.
            val accountRegex = "^[a-zA-Z]\\w{5,17}$"
            val accountMatches = Pattern.compile(accountRegex).matcher(account).matches()
            if (!accountMatches) {
                showToast(getString(R.string.bbg_tips_account_format_error))
                return false
            }
            return true
        } else {
            showToast(getString(R.string.bbg_tips_text_contains_space))
            return false
        }
    }
}
