package com.draviza.sdk.faq.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonElement

class FaqViewModel : ViewModel() {
    val questionList = MutableLiveData<MutableList<JsonElement>>()

    // Set to true to ask the server for the list again.
    val turnToChat = MutableLiveData<Boolean>()
}
