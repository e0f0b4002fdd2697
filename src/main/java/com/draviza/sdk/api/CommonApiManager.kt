package com.draviza.sdk.api

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.draviza.nobunaga.gp.en.BuildConfig
import com.draviza.sdk.model.HttpHeader
import com.draviza.sdk.model.ResponseData
import com.draviza.sdk.util.LogUtil
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

/**
 * A manager owns one Retrofit service of the SDK's server, built for HttpHeader.baseUrl.
 */
abstract class ApiManager<T>(private val type: Class<T>) {
    val service: T
        get() = CommonApiManager.create(type)
}

/**
 * What a request block fills: the call, and what its answer goes to.
 */
class RequestBuilder {
    var api: Call<ResponseData>? = null
    internal var success: (ResponseData) -> Unit = {}
    internal var failed: (Int, String) -> Unit = { _, _ -> }

    fun onSuccess(handler: (ResponseData) -> Unit) {
        success = handler
    }

    fun onFailed(handler: (Int, String) -> Unit) {
        failed = handler
    }
}

object CommonApiManager {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var retrofit: Retrofit? = null

    // Every request carries the header as its query, after its own parameters.
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val query = listOfNotNull(request.url().encodedQuery(), HttpHeader.toUrlProperty())
                .joinToString("&")
            chain.proceed(
                request.newBuilder()
                    .url(request.url().newBuilder().encodedQuery(query).build())
                    .build()
            )
        }
        .build()

    /**
     * Fills HttpHeader once, from the host app's strings and the device.
     */
    fun initHeader(context: Context) {
        if (HttpHeader.gameId != null) return
        HttpHeader.baseUrl = hostString(context, "bbg_server_ip") ?: ""
        HttpHeader.gameId = hostString(context, "bbg_game_id")
        HttpHeader.channelId = hostString(context, "bbg_game_channel")
        HttpHeader.packageId = hostString(context, "bbg_package_id")
        HttpHeader.areaId = hostString(context, "bbg_game_area")
        HttpHeader.model = Build.MODEL
        HttpHeader.osVersion = Build.VERSION.RELEASE
        HttpHeader.devUniqueId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: UUID.randomUUID().toString()
        HttpHeader.v = BuildConfig.VERSION_NAME
    }

    // Looks up a string of the host app by name; null when it has none.
    fun hostString(context: Context, name: String): String? =
        context.resources.getIdentifier(name, "string", context.packageName)
            .takeIf { it != 0 }?.let { context.getString(it) }

    fun <T> create(type: Class<T>): T {
        val current = retrofit?.takeIf { it.baseUrl().toString() == HttpHeader.baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(HttpHeader.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Under Robolectric Retrofit does not pick Android's main thread by itself.
                .callbackExecutor { mainHandler.post(it) }
                .build()
                .also { retrofit = it }
        return current.create(type)
    }

    /**
     * Enqueues the block's call. Code 0 goes to onSuccess; any other code, an HTTP error or a
     * network failure goes to onFailed. Both run on the main thread.
     */
    fun retrofit(manager: ApiManager<*>, block: RequestBuilder.() -> Unit) {
        val builder = RequestBuilder().apply(block)
        val api = builder.api ?: return
        LogUtil.d("${manager.javaClass.simpleName}: ${api.request().url()}")
        api.enqueue(object : Callback<ResponseData> {
            override fun onResponse(call: Call<ResponseData>, response: Response<ResponseData>) {
                val body = response.body()
                when {
                    body == null -> builder.failed(response.code(), response.message())
                    body.code == 0 -> builder.success(body)
                    else -> builder.failed(body.code, body.msg ?: "")
                }
            }

            override fun onFailure(call: Call<ResponseData>, t: Throwable) {
                builder.failed(-1, t.message ?: t.toString())
            }
        })
    }
}
