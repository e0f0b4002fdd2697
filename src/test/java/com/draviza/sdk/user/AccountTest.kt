/*
 * Exercises the password-reset activity BBGRetSetPwdActivity and the Naver button of
 * BBGLoginActivity under Robolectric. The test server holds verification codes keyed by phone
 * number and passwords keyed by account name. Each test gets a fresh activity from open, fills the
 * form through fill and clicks by view id. It then either reads the error text or toast at once,
 * or waits for the server's answer with TestServer.waitFor. Successful flows are checked through
 * the CurrentLoginUser stored in shared preferences, the activity's result code and the activity
 * started next.
 */
package com.draviza.sdk.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.draviza.sdk.TestServer
import com.draviza.sdk.bbg.R
import com.draviza.sdk.model.CurrentLoginUser
import com.draviza.sdk.model.HttpHeader
import com.draviza.sdk.util.Md5Util
import com.draviza.sdk.util.SharePrefUtil
import com.navercorp.nid.NaverIdLoginSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val server = TestServer.start()
    private lateinit var activity: BBGRetSetPwdActivity

    @Before
    fun open() {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // before any test touches them.
        activity = Robolectric.setupActivity(BBGRetSetPwdActivity::class.java)
    }

    /**
     * The defaults form a valid request. Every call rewrites all six fields, so each case in
     * checkInputShowsEachError changes only the field it names, and earlier cases leave nothing
     * behind. Confirm defaults to whatever pwd is given.
     */
    private fun fill(
        account: String = "player01", region: String = "+82", phone: String = "1012345678",
        code: String = "123456", pwd: String = "Secret123", confirm: String = pwd
    ) {
        activity.accountEditText.setText(account)
        activity.region_code.text = region
        activity.phoneNumEditText.setText(phone)
        activity.verificationCodeEditText.setText(code)
        activity.newPwdEditText.setText(pwd)
        activity.confirmPwdEditText.setText(confirm)
    }

    /**
     * Gives null when nothing is stored under the key, which naverLogin relies on before a
     * successful login.
     */
    private fun storedUser() = SharePrefUtil.readObject(activity, "sp_current_login_user") as CurrentLoginUser?

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun phoneResetLogsInWithNewPassword() {
        // The entered code must match the one the server holds for this phone for the reset to
        // succeed.
        server.codes["1012345678"] = "654321"
        fill(code = "654321")
        click(R.id.button)
        TestServer.waitFor { activity.isFinishing }
        // The server ends up holding the MD5 hash of the new password, not the plain text.
        assertEquals(Md5Util.getMD5("Secret123"), server.accounts["player01"])
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // After the reset the user is logged in: the stored user id is the account name with the
        // bbg_ prefix.
        assertEquals("bbg_player01", storedUser()!!.userId)
        // The request header token must match the stored user's token.
        assertEquals(storedUser()!!.accessToken, HttpHeader.accessToken)
    }

    @Test
    fun phoneResetShowsServerError() {
        // The server expects 111111 but 222222 is entered, so the server's error text is shown and
        // no account is written.
        server.codes["1099999999"] = "111111"
        fill(account = "player02", phone = "1099999999", code = "222222")
        click(R.id.button)
        TestServer.waitFor { activity.errorText.text.isNotEmpty() }
        assertEquals("The verification code is wrong.", activity.errorText.text.toString())
        assertFalse(server.accounts.containsKey("player02"))
    }

    @Test
    fun checkInputShowsEachError() {
        // Each pair sets one invalid input and names the message expected. For example, "10 1"
        // contains a space, the region left at its placeholder asks for a selection, and confirm
        // "Secret124" differs from pwd "Secret123".
        val cases = listOf(
            { fill(phone = "10 1") } to R.string.bbg_tips_text_contains_space,
            { fill(account = "ab c") } to R.string.bbg_tips_text_contains_space,
            { fill(account = "1player") } to R.string.bbg_tips_account_format_error,
            { fill(region = activity.getString(R.string.bbg_tips_phone_area_code)) } to R.string.bbg_tips_phone_area_code_select,
            { fill(phone = "") } to R.string.bbg_tips_phone_num_can_not_empty,
            { fill(code = "") } to R.string.bbg_tips_verify_code_can_not_empty,
            { fill(pwd = "", confirm = "") } to R.string.bbg_tips_password_can_not_empty,
            { fill(pwd = "12345678") } to R.string.bbg_tips_password_format_wrong,
            { fill(confirm = "") } to R.string.bbg_tips_password_can_not_empty,
            { fill(confirm = "Secret124") } to R.string.bbg_tips_confirm_password_different
        )
        // The input checks run inside the click, so errorText is read right after it without
        // waiting.
        cases.forEach { (setUp, message) ->
            setUp()
            click(R.id.button)
            assertEquals(activity.getString(message), activity.errorText.text.toString())
        }
    }

    @Test
    fun verificationCodeStartsCountdown() {
        // Before any request the button shows the get-code label.
        assertEquals(activity.getString(R.string.bbg_text_get_code), activity.verifyCode.text.toString())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        click(R.id.get_verification_code)
        // The phone field is still empty here, so the request is refused with a toast rather than
        // the error text.
        assertEquals(activity.getString(R.string.bbg_tips_phone_num_can_not_empty), ShadowToast.getTextOfLatestToast())

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        fill(phone = "1055555555")
        // Robolectric leaves the window GONE; the Chronometer only ticks in a visible one.
        activity.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        click(R.id.get_verification_code)
        // The button turns unclickable once the code request has gone through, which marks the
        // start of the countdown.
        TestServer.waitFor { !activity.verifyCode.isClickable }
        // The server recorded a code for the phone that was entered.
        assertNotNull(server.codes["1055555555"])

        // After 61 seconds of main-looper time the button is clickable again and shows the
        // get-code label, so the countdown ends within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(activity.verifyCode.isClickable)
        assertEquals(activity.getString(R.string.bbg_text_get_code), activity.verifyCode.text.toString())
    }

    @Test
    fun regionPickedFromPopup() {
        click(R.id.region_code_selector)
        // The region popup's content is a ListView. Clicking position 2 picks the third entry of
        // region_list.
        val list = shadowOf(activity.application).latestPopupWindow.contentView as ListView
        list.performItemClick(null, 2, 2)
        assertEquals(activity.resources.getStringArray(R.array.region_list)[2], activity.region_code.text.toString())
    }

    @Test
    fun emailResetAndBack() {
        // player03 exists on the server, so only the format checks below can stop its request.
        server.accounts["player03"] = "x"
        // The form switches to the email views, so they are looked up only after this click.
        click(R.id.reset_pwd_by_email_button)
        val email = activity.findViewById<EditText>(R.id.email_edit_text)
        val account = activity.findViewById<EditText>(R.id.account_edit_text)
        val checks = listOf(
            Triple("a b@mail.com", "player03", R.string.bbg_tips_text_contains_space),
            Triple("mail.com", "player03", R.string.bbg_tips_email_format_error),
            Triple("me@mail.com", "pl", R.string.bbg_tips_account_format_error)
        )
        // Each check is refused before any server call, and its message appears as a toast.
        checks.forEach { (address, name, message) ->
            email.setText(address)
            account.setText(name)
            click(R.id.email_reset_button)
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
        }

        email.setText("me@mail.com")
        account.setText("player03")
        click(R.id.email_reset_button)
        // A valid address and a known account get the server's reset-link toast.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast().startsWith("A reset link") }

        account.setText("nobody9")
        click(R.id.email_reset_button)
        // An unknown account gets the server's error as a toast.
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "The account does not exist." }

        // Back from the email form returns to the phone form instead of leaving the activity.
        // backOpensLogin covers back from the phone form.
        click(R.id.back_layout)
        assertFalse(activity.isUseEmail)
        assertNotNull(activity.findViewById<TextView>(R.id.phone_edit_text))
    }

    @Test
    fun backOpensLogin() {
        click(R.id.back_layout)
        assertEquals(BBGLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun naverLogin() {
        val login = Robolectric.setupActivity(BBGLoginActivity::class.java)
        NaverIdLoginSDK.setAccount(null)
        login.findViewById<View>(R.id.naver_login_button).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(login.getString(R.string.bbg_tips_account_exception)))
        assertNull(storedUser())

        NaverIdLoginSDK.setAccount("naver-token")
        login.findViewById<View>(R.id.naver_login_button).performClick()
        TestServer.waitFor { login.isFinishing }
        assertEquals("naver_naver-token", storedUser()!!.userId)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        val forgot = Robolectric.setupActivity(BBGLoginActivity::class.java)
        forgot.findViewById<View>(R.id.forget_pwd_text).performClick()
        // The forgot-password link opens the reset activity.
        assertEquals(BBGRetSetPwdActivity::class.java.name, shadowOf(forgot).nextStartedActivity.component!!.className)
    }
}
