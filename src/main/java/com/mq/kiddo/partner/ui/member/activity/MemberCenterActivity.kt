/*
 * Hosts the member-center web page in an X5 WebView and links it to native screens and payments.
 * Page script calls methods on the KDLSNative bridge. Those methods do one of three things: open
 * native activities, answer through kiddolEmit on the main thread, or ask MemberCenterViewModel
 * for a grade order, remit status or payment signature. The LiveData observers set up in initView
 * react to those answers by opening the order, transfer or audit screen, or by starting Alipay on
 * a worker thread or WeChat Pay through the IWXAPI. Results come back through mHandler for Alipay
 * or an UpdateGradeResultEvent for WeChat; either path posts EventBus events, then reloads the
 * page or finishes. payType is shared state that bridge calls set and that every follow-up screen
 * receives as an extra, so it must be set before the ViewModel call whose answer uses it.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JavascriptInterface

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mq.kiddo.common.util.LogUtil
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventTransfer
import com.mq.kiddo.partner.ui.goods.activity.BrandListActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsListActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyIntentionUserActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderCenterActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.member.event.MemberPayForNormalResultEvent
import com.mq.kiddo.partner.ui.member.event.MemberPayResultEvent
import com.mq.kiddo.partner.ui.member.event.TransferSuccessEvent
import com.mq.kiddo.partner.ui.member.event.UpdatePayEvent
import com.mq.kiddo.partner.ui.member.viewmodel.MemberCenterViewModel
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.wxapi.PayResult
import com.mq.kiddo.partner.wxapi.UpdateGradeOrderActivity
import com.mq.kiddo.partner.wxapi.UpdateGradeResultEvent
import com.mq.kiddo.partner.wxapi.WxPaySignResultDTO
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_member_center.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as both the screen and an IWXAPIEventHandler. Its onResp is reached through the
 * UpdateGradeResultEvent subscriber, which forwards the WeChat response.
 */
class MemberCenterActivity : BaseVMActivity<MemberCenterViewModel>(), IWXAPIEventHandler {
    /**
     * Message tag that aliPayAuth writes and mHandler matches. Both read this one field, so they
     * stay in step whatever its value is.
     */
    private var SDK_PAY_FLAG = 0
    /**
     * Created in initView and released in onDestroy. The mini-program jumps and wechatPay all send
     * their requests through it.
     */
    private lateinit var wxApi: IWXAPI
    /**
     * Built once in initWebView. It is reloaded in onResume and after every Alipay result.
     */
    private var url = ""

    /**
     * Set to "1" by payUpdate, "2" by payUpdateKB, or the page-supplied string in checkProgress.
     * It is forwarded unchanged as the "payType" extra to the order, transfer, audit and result
     * screens.
     */
    private var payType = "1"

    // A WeChat payment started by the page itself; its answer comes back as UpdateGradeResultEvent
    private var wxPaying = false

    /**
     * Becomes the type query parameter of url. When the intent has no "type" extra it defaults to
     * "2", which is always the case when the screen is started through the companion open.
     */
    private var mType = ""
    /**
     * The web view is set up first, then wxApi, then the observers. Each observer reacts to one
     * ViewModel request made from a bridge method.
     */
    override fun initView() {
        super.initView()
        mType = intent.getStringExtra("type") ?: "2"

        setToolbarTitle("会员中心")

        initWebView()

        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        //订单id
        mViewModel.commitGradeOrder.observe(this, {
            // A null order or empty orderId opens nothing. A null price is formatted as 0.0.
            val mId = it?.orderId ?: ""
            if (mId.isNotEmpty()) {
                UpdateGradeOrderActivity.jumpToActivity(
                    this,
                    mId,
                    AmountConvertUtils.amountConversionFormat(it?.price ?: 0.0),
                    payType
                )
            }
        })
        // Status 0 opens TransferActivity, and 1 or 2 open AuditActivity. Any other status, or a
        // null bean, does nothing.
        mViewModel.queryOfflineRemitBean.observe(this) {
            when (it?.status) {
                0 -> {
                    startActivity(
                        Intent(this, TransferActivity::class.java)
                            .putExtra("data", it)
                            .putExtra("payType", payType)
                    )
                }
                1, 2 -> {
                    startActivity(
                        Intent(this, AuditActivity::class.java)
                            .putExtra("data", it)
                            .putExtra("payType", payType)
                    )
                }
            }
        }
        // Alipay starts only when the sign DTO is present. Its response body is the order string
        // that payV2 receives.
        mViewModel.aliData.observe(this) {
            it?.run {
                if (it.aliPaySignResultDTO == null) return@run
                aliPayAuth(it.aliPaySignResultDTO.aliPayResponseBody)
            }
        }
        // WeChat Pay starts only when the sign DTO is present. A null DTO leaves the page as it
        // is.
        mViewModel.wechatData.observe(this) {
            it?.run {
                if (it.wxPaySignResultDTO == null) return@run
                wechatPay(it.wxPaySignResultDTO)
            }
        }
    }

    private fun initWebView() {
        // Starts transparent; onProgressChanged reveals the view once loading reaches 100.
        web_member_center.setBackgroundColor(0)
        web_member_center.settings.apply {
            // 适配h5
            userAgentString = "Android/Addol"
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"

            // No HTTP cache, so every loadUrl, including the ones in onResume and mHandler,
            // fetches the page again.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            setAppCachePath(cacheDir.absolutePath)
            allowFileAccess = true
            setAppCacheEnabled(true)
        }

        web_member_center.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Skips view updates once the activity is finishing, because late progress
                // callbacks can still arrive.
                if (isFinishing) return
                progress.progress = newProgress
                // Only exactly 100 shows the web view and hides the bar. Lower values just move
                // the bar.
                if (newProgress == 100) {
                    web_member_center?.visibility = View.VISIBLE
                    progress.visibility = View.GONE
                }
            }
        }
        web_member_center.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val mActivity = this@MemberCenterActivity
                when {
                    url.startsWith("alipays:") || url.startsWith("alipay") -> {
                        try {
                            mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            AlertDialog.Builder(mActivity)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装") { _, _ ->
                                    val alipayUrl = Uri.parse("https://d.alipay.com")
                                    mActivity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            alipayUrl
                                        )
                                    )
                                }.setNegativeButton("取消", null).show()
                        }
                        return true
                    }
                    url.startsWith("http") || url.startsWith("https") -> {
                        view.loadUrl(url)
                        return true
                    }
                }
                return true
            }
        }

        // The token, type, user id and invitation code are placed in the query as they are. With
        // mType "2", for example, the query contains "&type=2&".
        url =
            "${Constant.MEMBER_CENTER_URL}?token=${Setting.token}&type=${mType}&userId=${Setting.userInfo.userId}&invitationCode=${Setting.userInfo.invitationCode}&version=1.3.2"
        // Logs only the base address, not the query that carries the token.
        LogUtil.e("ssssssss   ${Constant.MEMBER_CENTER_URL}")

        web_member_center.loadUrl(url)
        // Registers the bridge under the name the page script uses, KDLSNative.
        web_member_center.addJavascriptInterface(MyJavascriptInterface(this), "KDLSNative")
    }

    /**
     * Runs on every return to this screen, for example from TransferActivity or a payment app, so
     * the page shows fresh state. Any in-page navigation is lost because url is reloaded.
     */
    override fun onResume() {
        super.onResume()
        //回到页面时刷新
        web_member_center.loadUrl(url)
    }

    //供h5调用的原生接口
    inner class MyJavascriptInterface(context: Context) {
        @JavascriptInterface
        fun payUpdate(data: String?) {
            // payType is set before the order is requested because the commitGradeOrder observer
            // later passes payType to UpdateGradeOrderActivity. payUpdate sends grade type 3, and
            // payUpdateKB sends 2.
            payType = "1"
            getOrderId(3)
        }

        @JavascriptInterface
        fun payUpdateKB(data: String?) {
            payType = "2"
            getOrderId(2)
        }

        //查看认证进度
        @JavascriptInterface
        fun checkProgress(data: String?) {
            // Expects a JSON object with a "payType" key. Unlike jumpToOrder there is no catch
            // here, so bad data throws instead of falling back. The parsed value decides which
            // remit status is queried and which payType the next screen gets.
            val gson = Gson()
            val json: JsonElement = gson.fromJson(data, JsonElement::class.java)
            payType = json.asJsonObject["payType"].asString
            mViewModel.queryOfflineRemit(payType)
        }

        //跳转小程序首页
        @JavascriptInterface
        fun jumpToMiniHome(data: String?) {
            jumpToWxMiniProgram()
        }

        //跳转小程序升级有礼
        @JavascriptInterface
        fun jumpToLevelIndex(data: String?) {
            val gson = Gson()
            val json: JsonElement = gson.fromJson(data, JsonElement::class.java)
            // The level goes into the mini-program path together with the invitation code. A
            // missing "level" key throws.
            val level = json.asJsonObject["level"].asString
            jumpToWxMiniGift(level, Setting.userInfo.invitationCode)
        }

        //订单支付
        @JavascriptInterface
        fun reservePayCustom(data: String?) {
            val gson = Gson()
            val element: JsonElement = gson.fromJson(data, JsonElement::class.java)
            //订单id
            val orderId = element.asJsonObject["orderId"].asString
            //0：支付宝、1：微信
            val payChannelType = element.asJsonObject["payChannelType"].asString
            // "0" requests an Alipay sign and "1" a WeChat sign, each with fixed arguments. Any
            // other channel value does nothing.
            when (payChannelType) {
                "0" -> {
                    //支付宝支付
                    mViewModel.getPaySign(orderId, 0, 0)
                }
                "1" -> {
                    //微信支付
                    mViewModel.getWxPaySign(orderId, 1, 3)
                }
            }
        }

        //跳转我的客户
        @JavascriptInterface
        fun jumpToMyClient(data: String?) {
            MyClientActivity.open(this@MemberCenterActivity)
        }

        //跳转我的资金
        @JavascriptInterface
        fun jumpToMyFund(data: String?) {
            startActivity(Intent(this@MemberCenterActivity, MyCapitalActivity::class.java))
        }

        //跳转我的意向用户
        @JavascriptInterface
        fun jumpToMyIntentUser(data: String?) {
            MyIntentionUserActivity.open(this@MemberCenterActivity)
        }

        //跳转我的收益
        @JavascriptInterface
        fun jumpToReward(data: String?) {
            MyRewardActivity.open(this@MemberCenterActivity)
        }

        //获取token
        @JavascriptInterface
        fun getToken(data: String?) {
            // Replies only while the loaded page is on the member-center host, so pages reached
            // through link navigation never receive the token. The reply is the call
            // kiddolEmit('getToken','<token>').
            handler.post {
                if (isMemberCenterPage()) {
                    web_member_center.evaluateJavascript(
                        "javascript:kiddolEmit('getToken'," + "'" + Setting.token + "'" + ")"
                    ) { }
                }
            }
        }

        //获取版本号
        @JavascriptInterface
        fun getVersion(data: String?) {
            // Unlike the token, phone and id replies, the version reply has no host check.
            handler.post {
                web_member_center.evaluateJavascript(
                    "javascript:kiddolEmit('getVersion'," + "'" + AppUtils.getAppVersionName(
                        this@MemberCenterActivity
                    ) + "'" + ")"
                ) { }
            }
        }

        //获取系统
        @JavascriptInterface
        fun getSystem(data: String?) {
            // Always replies with the fixed value "android", and also has no host check.
            handler.post {
                web_member_center.evaluateJavascript(
                    "javascript:kiddolEmit('getSystem'," + "'" + "android" + "'" + ")"
                ) { }
            }
        }

        //获取用户电话
        @JavascriptInterface
        fun getUserPhone(data: String?) {
            // Host-checked like getToken; the value is the stored mobile number.
            handler.post {
                if (isMemberCenterPage()) {
                    web_member_center.evaluateJavascript(
                        "javascript:kiddolEmit('getUserPhone'," + "'" + Setting.userInfo.mobile + "'" + ")"
                    ) { }
                }
            }
        }

        //获取用户id
        @JavascriptInterface
        fun getUserId(data: String?) {
            // Host-checked like getToken; the value is the stored user id.
            handler.post {
                if (isMemberCenterPage()) {
                    web_member_center.evaluateJavascript(
                        "javascript:kiddolEmit('getUserId'," + "'" + Setting.userInfo.userId + "'" + ")"
                    ) { }
                }
            }
        }

        //跳转首页
        @JavascriptInterface
        fun jumpToMain(data: String?) {
            startActivity(Intent(this@MemberCenterActivity, MainActivity::class.java))
        }

        //跳转商品详情
        @JavascriptInterface
        fun jumpToGoodDetail(data: String?) {
            val gson = Gson()
            val type: JsonElement = gson.fromJson(data, JsonElement::class.java)
            // Needs an "id" key; a missing key or non-JSON data throws out of this call.
            GoodsDetailActivity.open(
                this@MemberCenterActivity,
                type.asJsonObject["id"].asString
            )
        }

        //跳转订单详情
        @JavascriptInterface
        fun jumpToOrderDetail(data: String?) {
            val gson = Gson()
            val type: JsonElement = gson.fromJson(data, JsonElement::class.java)
            // Needs an "orderId" key, with the same throwing behaviour as jumpToGoodDetail.
            OrderDetailActivity.jumpToActivity(
                this@MemberCenterActivity,
                type.asJsonObject["orderId"].asString
            )
        }

        //跳转订单
        @JavascriptInterface
        fun jumpToOrder(data: String?) {
            // Any failure falls back to tab 0. Examples: {"index":"2"} opens tab 2, while a
            // missing key or "abc" opens tab 0.
            try {
                val gson = Gson()
                val type: JsonElement = gson.fromJson(data, JsonElement::class.java)
                OrderCenterActivity.open(
                    this@MemberCenterActivity,
                    type.asJsonObject["index"].asString.toInt()
                )
            } catch (e: Exception) {
                OrderCenterActivity.open(
                    this@MemberCenterActivity,
                    0
                )
            }
        }

        //跳转动态详情
        @JavascriptInterface
        fun jumpToDynamic(data: String?) {
            // Failures are swallowed, so bad data opens nothing.
            try {
                val gson = Gson()
                val type: JsonElement = gson.fromJson(data, JsonElement::class.java)
                DynamicActivity.open(
                    this@MemberCenterActivity,
                    type.asJsonObject["id"].asString
                )
            } catch (e: Exception) {
            }
        }

        //跳转消息中心
        @JavascriptInterface
        fun jumpToMessage(data: String?) {
            startActivity(Intent(this@MemberCenterActivity, MsgCenterActivity::class.java))
        }

        //跳转客服
        @JavascriptInterface
        fun jumpToService(data: String?) {
            KefuUtils.jumpToKefu(this@MemberCenterActivity, "WebView")
        }

        //跳转专属品牌商品
        @JavascriptInterface
        fun jumpToBrandGood(data: String?) {
            // Needs both "brandId" and "title". If either is missing, nothing opens.
            try {
                val gson = Gson()
                val type: JsonElement = gson.fromJson(data, JsonElement::class.java)
                BrandListActivity.open(
                    this@MemberCenterActivity,
                    type.asJsonObject["brandId"].asString,
                    type.asJsonObject["title"].asString
                )
            } catch (e: Exception) {
            }
        }

        //跳转专属分类商品
        @JavascriptInterface
        fun jumpToCategoryGood(data: String?) {
            // Needs both "frontCategoryId" and "title". Failures are swallowed.
            try {
                val gson = Gson()
                val type: JsonElement = gson.fromJson(data, JsonElement::class.java)
                GoodsListActivity.open(
                    this@MemberCenterActivity,
                    type.asJsonObject["frontCategoryId"].asString,
                    type.asJsonObject["title"].asString
                )
            } catch (e: Exception) {
            }
        }
    }

    //当前页面是否属于会员中心站点
    private fun isMemberCenterPage(): Boolean {
        // Compares the host of the currently loaded address with the host of MEMBER_CENTER_URL,
        // ignoring case, and requires an http or https scheme. A null address, a missing host or
        // scheme, or a file: address gives false. Port and path are not compared, so any path on
        // the same host passes.
        val current = web_member_center?.url ?: return false
        val expectedHost = Uri.parse(Constant.MEMBER_CENTER_URL).host ?: return false
        val currentUri = Uri.parse(current)
        val scheme = currentUri.scheme ?: return false
        if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
            return false
        }
        return expectedHost.equals(currentUri.host, ignoreCase = true)
    }

    //获取orderId
    private fun getOrderId(type: Int) {
        // Only gradeType varies: 3 from payUpdate, 2 from payUpdateKB. The answer arrives through
        // the commitGradeOrder observer, not as a return value.
        val map = hashMapOf<String, Any>()
        map["remark"] = ""
        map["source"] = 0
        map["clientType"] = 0
        map["gradeType"] = type
        mViewModel.commitSeniorGradeOrder(map)
    }

    //跳转小程序
    private fun jumpToWxMiniProgram() {
        // Opens the release build of the mini program at its index page.
        val req = WXLaunchMiniProgram.Req()
        req.userName = "WX_MINI_PROGRAM_ID_PLACEHOLDER" // 填小程序原始id
        req.path = "pages/index/index"  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req)
    }

    /**
     * The id parameter joins the level, a literal 0, the invitation code and the app name with
     * underscores. For example, level "3", code "AB12" and app name "K" give "3_0_AB12_K".
     */
    private fun jumpToWxMiniGift(mLevel: String, mInvite: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = "WX_MINI_PROGRAM_ID_PLACEHOLDER" // 填小程序原始id
        req.path =
            "pagesA/userLevelUp/index?id=${mLevel}_0_${mInvite}_${AppUtils.getAppName(this)}"  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req)
    }

    /**
     * Uses the same id format as jumpToWxMiniGift but opens the package-upgrade page.
     */
    private fun jumpToWxMiniGiftPkg(mLevel: String, mInvite: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = "WX_MINI_PROGRAM_ID_PLACEHOLDER" // 填小程序原始id
        req.path =
            "pagesA/pkgUpgrades/index?id=${mLevel}_0_${mInvite}_${AppUtils.getAppName(this)}"  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req)
    }

    /**
     * A successful Alipay result in mHandler posts MemberPayResultEvent. This subscriber then
     * closes the page, as does a successful WeChat result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(resultEvent: MemberPayResultEvent) {
        //支付成功结束页面
        finish()
    }

    /**
     * Closes the page when a transfer reports success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(transferSuccessEvent: TransferSuccessEvent) {
        //转账成功结束页面
        finish()
    }

    /**
     * reload() repeats the page currently shown, which may differ from url after in-page
     * navigation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransferEvent(eventTransfer: EventTransfer) {
        //转账成功刷新页面
        web_member_center.reload()
    }

    /**
     * 支付宝支付业务
     */
    private fun aliPayAuth(aliPay: String) {
        // payV2 blocks until the payment ends, so it runs on a new thread. Its result map goes
        // back to the main thread as a Message tagged SDK_PAY_FLAG.
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(aliPay, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        //必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Built while the activity's fields are initialized on the main thread, so it uses the main
     * looper. Returning false lets the Handler's default handling run as well.
     */
    private val mHandler = Handler(Handler.Callback {
        /**
         * 支付宝回调在子线程，更新UI需要放在主线程
         */
        when (it.what) {
            SDK_PAY_FLAG -> {
                @Suppress("UNCHECKED_CAST")
                val map = it.obj as Map<String, String>
                val payResult = PayResult(map)
                // Only result status "9000" posts the three payment events. Both branches then
                // reload url so the page shows the new state.
                if (payResult.resultStatus == "9000") {
                    EventBus.getDefault().post(UpdatePayEvent(null))
                    EventBus.getDefault().post(MemberPayResultEvent(null))
                    EventBus.getDefault().post(MemberPayForNormalResultEvent(null))
                    web_member_center.loadUrl(url)
                } else {
                    web_member_center.loadUrl(url)
                }
            }
        }
        false
    })

    /**
     * Posts bridge replies to the main thread, where evaluateJavascript must be called.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 微信支付业务
     */
    private fun wechatPay(wxPayOrder: WxPaySignResultDTO?) {
        // A null DTO leaves the signing fields null. extData carries the UpdateGradeOrderActivity
        // class name.
        val req = PayReq()
        req.appId = Constant.WX_API //应用ID
        req.partnerId = wxPayOrder?.partnerId
        req.prepayId = wxPayOrder?.prepayId
        req.packageValue = wxPayOrder?.packageStr
        req.nonceStr = wxPayOrder?.nonceStr
        req.timeStamp = wxPayOrder?.timeStamp
        req.sign = wxPayOrder?.paySign
        // wxPaying is set before sendReq so that the UpdateGradeResultEvent coming back is
        // recognised as this screen's payment.
        req.extData = UpdateGradeOrderActivity::class.java.name
        //拉起微信支付
        wxPaying = true
        wxApi.sendReq(req)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateGradeResultEvent: UpdateGradeResultEvent) {
        // If no payment was started here, the event is ignored. The flag is cleared so a later
        // event is not handled twice.
        if (!wxPaying) return // the cashier's own payment
        wxPaying = false
        onResp(updateGradeResultEvent.baseResp)
    }

    override fun onReq(p0: BaseReq?) {}

    override fun onResp(baseResp: BaseResp) {
        // Only responses of the pay command type are handled; any other response type does
        // nothing.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 posts the payment events, shows the success screen and finishes. Any other
            // code shows the failure screen and keeps this page open. The cast to PayResp happens
            // only on the success path.
            if (baseResp.errCode == 0) {
                val wxResp = baseResp as PayResp
                EventBus.getDefault().post(UpdatePayEvent(wxResp))
                EventBus.getDefault().post(MemberPayResultEvent(wxResp))
                EventBus.getDefault().post(MemberPayForNormalResultEvent(wxResp))
                startActivity(
                    Intent(
                        this,
                        PayResultActivity::class.java
                    ).putExtra("payResult", true)
                        .putExtra("payType", payType)
                )
                finish()
            } else {
                startActivity(
                    Intent(
                        this,
                        PayResultActivity::class.java
                    ).putExtra("payResult", false)
                        .putExtra("payType", payType)
                )
            }
        }
    }

    companion object {
        /**
         * Sends no "type" extra, so mType falls back to "2".
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, MemberCenterActivity::class.java))
        }
    }

    override fun layoutRes() = R.layout.activity_member_center

    override fun viewModelClass() = MemberCenterViewModel::class.java

    override fun onDestroy() {
        // Detaches the web view from its parent before the activity is torn down. wxApi is
        // unregistered after super.onDestroy.
        if (web_member_center != null) {
            val parent: ViewParent? = web_member_center.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(web_member_center)
            }
        }
        super.onDestroy()
        wxApi.unregisterApp()
    }
}
