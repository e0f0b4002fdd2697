/*
 * Robolectric tests of the FAQ screen against the test server. With a stored user the list loads
 * three entries, hides the empty text and reloads on request. The final step passes as long as
 * setting turnToChat after removal throws nothing. With no stored user nothing is requested and
 * the empty text stays visible.
 */
package com.draviza.sdk.faq

import android.view.View
import com.draviza.sdk.TestServer
import com.draviza.sdk.model.CurrentLoginUser
import com.draviza.sdk.util.SharePrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FaqTest {
    init {
        // Runs in init so that the header and base URL point at the test server before any
        // activity is built.
        TestServer.start()
    }

    private fun fragment(activity: FaqActivity) =
        activity.supportFragmentManager.fragments.single() as FaqListFragment

    @Test
    fun listShownForStoredUser() {
        SharePrefUtil.saveObject(
            RuntimeEnvironment.getApplication(), "sp_current_login_user",
            CurrentLoginUser("bbg_player01", "player01", "token")
        )
        val activity = Robolectric.setupActivity(FaqActivity::class.java)
        val faq = fragment(activity)
        TestServer.waitFor { faq.recyclerView.adapter != null }
        assertEquals(3, faq.recyclerView.adapter!!.itemCount)
        assertEquals(View.GONE, faq.emptyTextView.visibility)

        // Emptying the list first means the wait below can only end once the reload has brought
        // the three entries back.
        faq.faqViewModel!!.questionList.value = mutableListOf()
        faq.faqViewModel!!.turnToChat.value = true
        TestServer.waitFor { faq.recyclerView.adapter!!.itemCount == 3 }

        // A removed fragment no longer reacts, while the activity and its view model live on.
        activity.supportFragmentManager.beginTransaction().remove(faq).commitNow()
        faq.faqViewModel!!.turnToChat.value = true
    }

    @Test
    fun nothingRequestedWithoutUser() {
        val faq = fragment(Robolectric.setupActivity(FaqActivity::class.java))
        // The sleep gives any stray request time to answer before the looper is drained, so a null
        // list shows that nothing was asked.
        Thread.sleep(200)
        TestServer.waitFor { true }
        assertNull(faq.faqViewModel!!.questionList.value)
        assertEquals(View.VISIBLE, faq.emptyTextView.visibility)
    }
}
