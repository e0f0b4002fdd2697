/*
 * Copies the "list" JSON array from a response into the fragment's view model question list; a
 * response without that key, or a missing view model, changes nothing.
 */
package com.draviza.sdk.faq

import com.draviza.sdk.model.ResponseData

class FaqListDataHandler(private val fragment: FaqListFragment) : (ResponseData) -> Unit {

    override fun invoke(response: ResponseData) {
        response.data["list"]?.also { jsonElement ->
            fragment.faqViewModel?.questionList?.value =
                jsonElement.asJsonArray.toMutableList()
        }
    }
}
