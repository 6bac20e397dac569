/*
 * Builds one Retrofit instance and the service interfaces that the rest of the app reaches through
 * this object. init must run before any api field is read. It picks the base address, attaches a
 * fresh OkHttp client, adds Gson conversion, then creates every service from that instance. The
 * address comes from the kiddo.api.url system property when set, otherwise from isDebug, so
 * isDebug has to be set before init.
 */
package com.mq.kiddo.partner.network

import com.mq.kiddo.partner.network.api.DocumentApi
import com.mq.kiddo.partner.network.api.GoodsApi
import com.mq.kiddo.partner.network.api.GrouponApi
import com.mq.kiddo.partner.network.api.UserApi
import com.mq.kiddo.partner.ui.login.LoginApi
import com.mq.kiddo.partner.ui.main.manage.ManageApi
import com.mq.kiddo.partner.ui.member.MemberApi
import com.mq.kiddo.partner.ui.msg.MsgApi

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    private var retrofit: Retrofit? = null

    const val DEFAULT_TIMEOUT = 15L

    /**
     * 文件最大缓存的值50M
     */
    const val MAX_CACHE_SIZE = 50 * 1024 * 1024
    const val BASE_URL_DEBUG = "http://frontapi-test.shop.example/"

    const val BASE_URL_RELEASE = "https://frontapi.shop.example/"
    lateinit var loginApi: LoginApi
    lateinit var memberApi: MemberApi
    lateinit var manageApi: ManageApi
    lateinit var goodsApi: GoodsApi
    lateinit var userApi: UserApi
    lateinit var msgApi: MsgApi
    lateinit var docApi: DocumentApi
    lateinit var grouponApi: GrouponApi

    var isDebug = false
    fun init(): Retrofit {
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        initApi()
        // Calling init again replaces the instance and all service fields.
        return retrofit!!
    }

    // The system property kiddo.api.url points the app at another server (the stand-in here).
    private val baseUrl: String
        get() = System.getProperty("kiddo.api.url") ?: if (isDebug) BASE_URL_DEBUG else BASE_URL_RELEASE

    // Callable forms for the callers that write RetrofitHelper.getXxxApi()
    @JvmName("memberApiOf") fun getMemberApi() = memberApi
    @JvmName("manageApiOf") fun getManageApi() = manageApi
    @JvmName("goodsApiOf") fun getGoodsApi() = goodsApi

    /**
     * Depends on retrofit having just been assigned by init, since calling it earlier throws on
     * the non-null assertion.
     */
    private fun initApi() {
        loginApi = retrofit!!.create(LoginApi::class.java)
        memberApi = retrofit!!.create(MemberApi::class.java)
        manageApi = retrofit!!.create(ManageApi::class.java)
        goodsApi = retrofit!!.create(GoodsApi::class.java)
        userApi = retrofit!!.create(UserApi::class.java)
        msgApi = retrofit!!.create(MsgApi::class.java)
        docApi = retrofit!!.create(DocumentApi::class.java)
        grouponApi = retrofit!!.create(GrouponApi::class.java)

    }

    /**
     * This is a getter, so each read builds a new client, and init reads it once per call.
     */
    private val client: OkHttpClient
        get() {
            val builder = OkHttpClient().newBuilder()
            val interceptor = HttpLoggingInterceptor()
            // Level NONE means the logging interceptor records nothing.
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            // NetWorkInterceptor is added first, so it runs before the logging interceptor sees
            // the request.
            builder.addInterceptor(NetWorkInterceptor())
            builder.addInterceptor(interceptor)
            // Connect, read and write each time out after 15 seconds.
            builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            return builder.build()
        }
}
