/*
 * Hosts the FAQ list, filling the request header from the host app before the fragment can request
 * anything.
 */
package com.draviza.sdk.faq

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.draviza.sdk.api.CommonApiManager

class FaqActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonApiManager.initHeader(this)
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, FaqListFragment())
                .commit()
        }
    }
}
