/*
 * Builds the app's Retrofit instance on top of one shared OkHttp builder. Each request passes
 * through three interceptors in order: the first adds an agent header and a ticket cookie, the
 * second logs full bodies, and the third inspects the response, opening the login screen on an
 * auth failure and reshaping error bodies. getRetrofit makes a fresh OkHttpClient from that
 * builder on every call and adds Gson conversion and RxJava2 call adapters.
 */
package com.brasaza.app.enterprise.baselibrary.net

import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.GsonBuilder
import com.brasaza.app.enterprise.baselibrary.extension.TAG
import com.brasaza.app.enterprise.baselibrary.net.model.BodyModel
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.baselibrary.net.util.UserAgentUtil
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.GsonUtil

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    private const val TIMEOUT_TIME = 50L

    private val ticket: String = "eyJhY2NvdW50X2lkIjogMTAwNDU5MTgsICJwcm9kdWN0IjogIlJpc2tNYW5hZ2VtZW50X0FwcCIsICJ0aW1lc3RhbXAiOiAxNTU1Mjk4MDUxfQ"

    private var builder: OkHttpClient.Builder? = null

    private fun getBuilder(): OkHttpClient.Builder {
        // Built once: every later call shares its interceptors instead of adding them again.
        builder?.let { return it }
        builder = OkHttpClient.Builder()
            .addInterceptor {
                it.proceed(
                    it.request()
                        .newBuilder()
                        .addHeader(
                            "Klicen-agent",
                            UserAgentUtil.getUserAgent(GlobalContextProvider.globalContext, "RiskManagement_App")
                        )
                        .addHeader("cookie", "ticket=${TicketUtil.getTicket()}")
                        .build()
                )
            }
        // It sits after the header interceptor and before the response rewriter, so it logs the
        // added headers and the rewritten body.
        val logInterceptor = HttpLoggingInterceptor()
        logInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder!!.addInterceptor(logInterceptor)
        builder!!.addInterceptor {
            val response = it.proceed(it.request())
            // HTTP status 401 or 601 starts login navigation, but the response still goes on
            // through the rest of this interceptor.
            if (response.code() == 401 || response.code() == 601) {
                toLoginActivity()
            }
            val body = response.body()
            // string() consumes the body stream, so every return below must attach a new body
            // built from bodyStr.
            val bodyStr = body?.string() ?: ""
            try {
                val baseResponse = GsonUtil.obj(bodyStr, BodyModel::class.java)
                if (baseResponse != null) {
                    // A non-null, non-zero code is treated as an error and the body is rebuilt
                    // from BodyModel with only code and msg, so {"code":401,"msg":"m","data":{}}
                    // becomes {"code":401,"msg":"m"} and also opens login.
                    if (baseResponse.code != null && baseResponse.code != 0) {
                        if (baseResponse.code != null && baseResponse.code == 401) {
                            toLoginActivity()
                        }
                        val text = GsonUtil.json(baseResponse)
                        val body1 = ResponseBody.create(MediaType.parse("application/json; charset=UTF-8"), text)

                        return@addInterceptor response.newBuilder().body(body1)?.build()
                    }
                    // When the code is null or 0, the original text is passed on unchanged.
                    val body1 = ResponseBody.create(MediaType.parse("application/json; charset=UTF-8"), bodyStr)

                    return@addInterceptor response.newBuilder().body(body1)?.build()
                }
            } catch (e: Exception) {
                // If parsing fails, the error is logged and the raw text is returned as it was
                // received.
                Log.e(TAG, e.message)
            }
            val body1 = ResponseBody.create(MediaType.parse("application/json; charset=UTF-8"), bodyStr)

            return@addInterceptor   response.newBuilder().body(body1)?.build()
        }

        // Read, write and connect each time out after 50 seconds.
        builder!!.readTimeout(TIMEOUT_TIME, TimeUnit.SECONDS).writeTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)

        return builder!!
    }


    /**
     * Opens the login screen through an ARouter path, and a routing failure is only logged.
     */
    fun toLoginActivity() {
        try {
            ARouter.getInstance().build("/bizAccount/LoginActivity").navigation()
        } catch (e: Exception) {
            Log.e("", e.toString())
        }
    }

    fun getRetrofit(): Retrofit {
        // Every call builds a new client, but all of them share the interceptors of the single
        // builder.
        val client = getBuilder().build()
        val gson = GsonBuilder().create()
        // The base URL is read from the api.base.url system property, with a built-in default when
        // the property is unset.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(System.getProperty("api.base.url", "http://api.example"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
