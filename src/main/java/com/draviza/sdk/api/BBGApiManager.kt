/*
 * Declares the SDK server's account and payment endpoints as Retrofit calls, each answering a
 * ResponseData. BBGApiManager's service builds them through CommonApiManager for
 * HttpHeader.baseUrl, and callers pass each Call to CommonApiManager.retrofit.
 */
package com.draviza.sdk.api

import com.draviza.sdk.model.ResponseData
import com.google.gson.JsonElement
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface BBGService {
    @POST("user/login")
    fun login(@Body body: JsonElement): Call<ResponseData>

    /**
     * The phone number goes into the URL path, and the body is a raw RequestBody rather than JSON.
     */
    @POST("user/verifyCode/{phone}")
    fun verifyPhoneCode(@Path("phone") phone: String, @Body body: RequestBody): Call<ResponseData>

    @POST("user/resetPwd/phone")
    fun phoneRetSetPwd(@Body body: JsonElement): Call<ResponseData>

    @POST("user/resetPwd/email")
    fun emailRetSetPwd(@Body body: JsonElement): Call<ResponseData>

    @POST("pay/order")
    fun createOrder(@Body body: JsonElement): Call<ResponseData>

    @POST("pay/verify")
    fun verifyPay(@Body body: JsonElement): Call<ResponseData>
}

object BBGApiManager : ApiManager<BBGService>(BBGService::class.java)
