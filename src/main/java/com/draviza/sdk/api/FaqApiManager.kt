/*
 * Declares the FAQ list request, a GET that carries the user's id as a query parameter.
 */
package com.draviza.sdk.api

import com.draviza.sdk.model.ResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface FaqService {
    @GET("faq/list")
    fun faqList(@Query("userId") userId: String): Call<ResponseData>
}

object FaqApiManager : ApiManager<FaqService>(FaqService::class.java)
