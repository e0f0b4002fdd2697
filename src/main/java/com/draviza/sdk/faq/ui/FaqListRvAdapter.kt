/*
 * Shows FAQ entries as rows of the bbg_item_faq layout, one row per element of the list it was
 * given, each with a question and an answer text.
 */
package com.draviza.sdk.faq.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draviza.sdk.faq.R
import com.google.gson.JsonElement

/**
 * One row an entry, {"question":..,"answer":..}.
 */
class FaqListRvAdapter(
    private val activity: Activity,
    private val list: List<JsonElement>
) : RecyclerView.Adapter<FaqListRvAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById(R.id.faq_question)
        val answer: TextView = view.findViewById(R.id.faq_answer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(activity.layoutInflater.inflate(R.layout.bbg_item_faq, parent, false))

    /**
     * The count reads the list held by reference, so it follows later changes to that list.
     */
    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A missing key gives null, which leaves the text view empty. An element that isn't an
        // object, or a key whose value is JSON null, throws.
        val entry = list[position].asJsonObject
        holder.question.text = entry["question"]?.asString
        holder.answer.text = entry["answer"]?.asString
    }
}
