/*
 * Acts as a request block for CommonApiManager.retrofit. It aims the call at the given user's FAQ
 * list and routes a success to FaqListDataHandler, which is built with the fragment.
 */
package com.draviza.sdk.faq

import com.draviza.sdk.api.FaqApiManager
import com.draviza.sdk.api.RequestBuilder
import com.draviza.sdk.model.CurrentLoginUser
import com.draviza.sdk.util.LogUtil

class FaqListRequest(
    private val user: CurrentLoginUser,
    private val fragment: FaqListFragment
) : (RequestBuilder) -> Unit {

    override fun invoke(builder: RequestBuilder) {
        builder.api = FaqApiManager.service.faqList(user.userId)
        builder.onSuccess(FaqListDataHandler(fragment))
        // A failed request leaves the list as it was.
        builder.onFailed { code, msg -> LogUtil.d("faq list failed: $code $msg") }
    }
}
