/*
 * Shows FAQ questions from an activity-scoped view model in a RecyclerView. The view model is
 * fetched in onCreate, before onCreateView observes it. Each time the view is created, the list is
 * requested, and it is requested again whenever turnToChat emits true. The shown data handler
 * writes a response's list into questionList, and the observer of questionList installs a new
 * adapter.
 */
package com.draviza.sdk.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draviza.sdk.api.CommonApiManager
import com.draviza.sdk.api.FaqApiManager
import com.draviza.sdk.faq.model.FaqViewModel
import com.draviza.sdk.faq.ui.FaqListRvAdapter
import com.draviza.sdk.model.CurrentLoginUser
import com.draviza.sdk.util.SharePrefUtil

class FaqListFragment : Fragment() {

    lateinit var emptyTextView: TextView
    lateinit var recyclerView: RecyclerView

    var faqViewModel: FaqViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the hosting activity.
        faqViewModel = ViewModelProvider(requireActivity()).get(FaqViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.bbg_fragment_faq_list, container, false)

        emptyTextView = rootView.findViewById(R.id.empty_tv)
        recyclerView = rootView.findViewById(R.id.question_list)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // Observed with the view as owner, so these callbacks end with the fragment's view.
        faqViewModel?.questionList?.observe(viewLifecycleOwner) {
            // Only a non-empty list changes the label: it is hidden, and an empty list leaves its
            // visibility as it was.
            if (it.size > 0) emptyTextView.visibility = View.GONE

            // A new adapter is built for every emitted list instead of updating the current one.
            recyclerView.adapter = FaqListRvAdapter(requireActivity(), it)
        }

        faqViewModel?.turnToChat?.observe(viewLifecycleOwner) {
            // An emitted false does nothing.
            if (it) loadFaqList()
        }

        loadFaqList()

        return rootView
    }

    private fun loadFaqList() {
        // The list is only requested for a logged-in user.
        SharePrefUtil.readObject(requireContext(), "sp_current_login_user")?.also {
            // A stored object of any other type is ignored, so no request is sent.
            if (it is CurrentLoginUser) {
                CommonApiManager.retrofit(
                    FaqApiManager,
                    FaqListRequest(it, this)
                )
            }
        }
    }
}
