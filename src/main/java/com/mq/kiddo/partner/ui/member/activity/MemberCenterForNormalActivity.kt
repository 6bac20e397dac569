/*
 * Shows the membership-center web page to a signed-in user in a Tencent X5 WebView and bridges
 * that page to native screens. The page calls methods on the object registered as "KDLSNative".
 * These methods open native activities, answer the page by calling kiddolEmit through
 * evaluateJavascript on the main thread, or start a grade purchase through the view model. The
 * view model's LiveData results decide what happens next: a positive gradeCode stores the grade
 * and switches to MainActivity, a created order opens the payment screen, and an
 * offline-remittance status opens the transfer or audit screen. payType is shared state: the
 * bridge sets it before an order or remittance request, and the observers read it when the result
 * arrives.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mq.kiddo.common.util.LogUtil
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventTransfer
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.activity.BrandListActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsListActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyIntentionUserActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderCenterActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.member.event.MemberPayForNormalResultEvent
import com.mq.kiddo.partner.ui.member.viewmodel.MemberCenterForNormalViewModel
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.wxapi.UpdateGradeOrderActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_member_center_for_normal.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Stays open until the refreshed user info shows a grade above zero or a pay-result event arrives.
 * Both back navigation paths clear the stored session and return to phone login.
 */
class MemberCenterForNormalActivity : BaseVMActivity<MemberCenterForNormalViewModel>() {
    /**
     * Grade from the latest getDistUserInfo result. It becomes 0 when the result or its gradeCode
     * is null.
     */
    private var mGradeCode = 0

    companion object {
        fun open(ctx: Context) {
            ctx.startActivity(
                Intent(
                    ctx,
                    MemberCenterForNormalActivity::class.java
                )
            )
        }
    }

    /**
     * Set to false only on the two paths that close this screen after an upgrade: a positive
     * grade, or a pay-result event.
     */
    private var changeAccount = true

    override fun initView() {
        super.initView()
        setToolbarTitle("会员中心")
        setBarClick()
        initWebView()
        // Runs after every onResume fetch. For example, gradeCode 3 is stored as "3" in both
        // userInfo and Setting.gradeCode, then MainActivity starts and this screen finishes. A
        // value of 0 or null leaves the page as it is.
        mViewModel.distUserInfoResult.observe(this){
            mGradeCode = it?.gradeCode?:0
            if (mGradeCode > 0){
                // Assigning the modified object back sends it through the Setting property setter
                // instead of only mutating the existing instance.
                Setting.userInfo = Setting.userInfo.apply { gradeCode = mGradeCode.toString() }
                Setting.gradeCode = mGradeCode.toString()
                startActivity(Intent(this,MainActivity::class.java))
                changeAccount = false
                finish()
            }
        }
        // An empty or missing orderId opens nothing. A null price is formatted as 0.0. The payType
        // passed on is the one set by payUpdate or payUpdateKB just before the order request.
        mViewModel.commitGradeOrder.observe(this) {
            val orderId = it?.orderId ?: ""
            if (orderId.isNotEmpty()) {
                UpdateGradeOrderActivity.jumpToActivity(
                    this,
                    orderId,
                    AmountConvertUtils.amountConversionFormat(it?.price ?: 0.0),
                    payType
                )
            }
        }
        // Status 0 opens TransferActivity, and 1 or 2 opens AuditActivity. Both receive the bean
        // and the current payType. A null or any other status does nothing.
        mViewModel.queryOfflineRemitBean.observe(this) {
            when (it?.status) {
                0 -> {
                    startActivity(Intent(this, TransferActivity::class.java).putExtra("data", it).putExtra("payType",payType))
                }
                1, 2 -> {
                    startActivity(Intent(this, AuditActivity::class.java).putExtra("data", it).putExtra("payType",payType))
                }
                else -> {
                }
            }
        }


    }

    /**
     * Configures the WebView, installs the progress and navigation clients, loads the
     * member-center URL built from the stored session, then registers the bridge.
     */
    private fun initWebView() {
        web_member_center.setBackgroundColor(Color.TRANSPARENT)
        val settings = web_member_center.settings
        settings.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            // LOAD_NO_CACHE makes the page load from the network, so reloads show current member
            // state.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            setAppCachePath(cacheDir.absolutePath)
            allowFileAccess = true
            setAppCacheEnabled(true)
        }
        // Mirrors load progress into the progress bar. At 100 the WebView is shown and the bar
        // hidden. Updates are skipped once the activity is finishing.
        web_member_center.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (isFinishing) return
                progress.progress = newProgress
                if (newProgress == 100) {
                    web_member_center?.visibility = View.VISIBLE
                    progress.visibility = View.GONE
                }
            }
        }
        web_member_center.webViewClient = object : WebViewClient() {
            // Always returns true, so the WebView never navigates on its own. Alipay schemes go to
            // the system, http(s) URLs are loaded into this same view by hand, and every other
            // scheme is dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val activity = this@MemberCenterForNormalActivity
                // Any URL beginning with "alipay" matches here, which also covers "alipays:".
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        activity.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(url)
                            )
                        )
                    } catch (e: Exception) {
                        // startActivity throws when no installed app handles the alipay URI. The
                        // dialog then offers to open the Alipay download page in a browser.
                        AlertDialog.Builder(activity)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装") { dialog, which ->
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                activity.startActivity(
                                    Intent(
                                        "android.intent.action.VIEW",
                                        alipayUrl
                                    )
                                )
                            }.setNegativeButton("取消", null).show()
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url)
                    return true
                }

                return true
            }
        }
        // The result has the form
        // MEMBER_CENTER_URL?token=…&userId=…&invitationCode=…&version=1.3.2, with values read from
        // Setting at load time.
        url = (Constant.MEMBER_CENTER_URL + "?token=" + Setting.token + "&userId=" + Setting.userInfo.userId + "&invitationCode=" + Setting.userInfo.invitationCode
                + "&version=1.3.2")
        LogUtil.e("ssssssss   ${Constant.MEMBER_CENTER_URL}")
        web_member_center.loadUrl(url)
        web_member_center.addJavascriptInterface(MyJavascriptInterface(this), "KDLSNative")
    }

    /**
     * Refreshes user info each time the screen returns, for example from payment or audit screens,
     * so a new grade is caught by the distUserInfoResult observer.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getDistUserInfo()
    }

    /**
     * Sends a grade-order request with fixed remark, source and clientType. The result arrives
     * through commitGradeOrder. gradeType is 3 from payUpdate and 2 from payUpdateKB.
     */
    private fun getOrderId(gradeType: Int) {

        val params = HashMap<String, Any>()
        params["remark"] = ""
        params["source"] = 0
        params["clientType"] = 0
        params["gradeType"] = gradeType
        mViewModel.commitSeniorGradeOrder(params)



    }

    /**
     * Bridge exposed to page JavaScript as KDLSNative. Methods annotated with JavascriptInterface
     * run on a WebView thread, not the main thread. That is why every reply to the page is posted
     * through handler. Most jump methods ignore their data argument.
     */
    inner class MyJavascriptInterface(context: Context) {

        @JavascriptInterface
        fun jumpToMyFund(data: String?) {
            startActivity(Intent(this@MemberCenterForNormalActivity, MyCapitalActivity::class.java))
        }

        @JavascriptInterface
        fun jumpToMyIntentUser(data: String?) {
            MyIntentionUserActivity.open(this@MemberCenterForNormalActivity)
        }

        @JavascriptInterface
        fun jumpToReward(data: String?) {
            MyRewardActivity.open(this@MemberCenterForNormalActivity)
        }

        @JavascriptInterface
        fun jumpToMyClient(data: String?) {
            MyClientActivity.open(this@MemberCenterForNormalActivity)
        }

        /**
         * token
         */
        @JavascriptInterface
        fun getToken(data: String?) {
            // evaluateJavascript must run on the UI thread. The reply is a kiddolEmit call with
            // the method name and the token as a quoted string. It is sent only while the loaded
            // page's host matches the member-center host.
            handler.post {
                if (!isMemberCenterPage()) return@post
                web_member_center.evaluateJavascript("javascript:kiddolEmit('getToken','${Setting.token}')"
                ) { value ->
                    //此处为 js 返回的结果

                }

            }
        }

        @JavascriptInterface
        fun getVersion(data: String?) {
            // Unlike the token, phone and user-id replies, this one is sent without the host
            // check.
            handler.post {
                web_member_center.evaluateJavascript("javascript:kiddolEmit('getVersion','${AppUtils.getAppVersionName(this@MemberCenterForNormalActivity)}')"
                ) { value ->
                    //此处为 js 返回的结果

                }

            }
        }

        /**
         * 系统
         */
        @JavascriptInterface
        fun getSystem(data: String?) {
            // Always answers with the fixed string "android".
            handler.post {
                web_member_center.evaluateJavascript("javascript:kiddolEmit('getSystem','android')"
                ) { value ->
                    //此处为 js 返回的结果

                }
            }
        }

        /**
         * 用户手机号
         */
        @JavascriptInterface
        fun getUserPhone(data: String?) {
            handler.post {
                if (!isMemberCenterPage()) return@post
                web_member_center.evaluateJavascript("javascript:kiddolEmit('getUserPhone','${Setting.userInfo.mobile}')"
                ) { value ->
                    //此处为 js 返回的结果

                }
            }
        }

        @JavascriptInterface
        fun getUserId(data: String?) {

            handler.post {
                if (!isMemberCenterPage()) return@post
                web_member_center.evaluateJavascript("javascript:kiddolEmit('getUserId','${Setting.userInfo.userId}')"
                ) { value ->
                    //此处为 js 返回的结果

                }
            }
        }

        @JavascriptInterface
        fun jumpToMain(data: String?) {
            startActivity(Intent(this@MemberCenterForNormalActivity, MainActivity::class.java))
        }


        @JavascriptInterface
        fun jumpToGoodDetail(data: String?) {
            // Expects data shaped like {"id":"…"} and passes the id string to the goods detail
            // screen.
            val obj = Gson().fromJson(data, JsonElement::class.java)
            GoodsDetailActivity.open(
                this@MemberCenterForNormalActivity,
                obj.asJsonObject["id"].asString
            )
        }

        /**
         * Expects data shaped like {"orderId":"…"}.
         */
        @JavascriptInterface
        fun jumpToOrderDetail(data: String?) {
            val obj = Gson().fromJson(data, JsonElement::class.java)
            OrderDetailActivity.jumpToActivity(
                this@MemberCenterForNormalActivity,
                obj.asJsonObject["orderId"].asString
            )
        }

        /**
         * For example, {"index":"2"} opens the order center on index 2. A parse failure, a missing
         * key or a non-numeric index all fall back to index 0.
         */
        @JavascriptInterface
        fun jumpToOrder(data: String?) {
            try {
                val obj = Gson().fromJson(data, JsonElement::class.java)
                val index = obj.asJsonObject["index"].asString
                OrderCenterActivity.open(this@MemberCenterForNormalActivity, index.toInt()
                )
            } catch (e: Exception) {
                OrderCenterActivity.open(this@MemberCenterForNormalActivity, 0)
            }
        }

        @JavascriptInterface
        fun jumpToDynamic(data: String?) {
            // A missing or malformed id is swallowed, and no screen opens.
            try {
                val obj = Gson().fromJson(data, JsonElement::class.java)
                val id = obj.asJsonObject["id"].asString
                DynamicActivity.open(this@MemberCenterForNormalActivity, id)
            } catch (e: java.lang.Exception) {

            }
        }


        @JavascriptInterface
        fun jumpToMessage(data: String?) {
            startActivity(Intent(this@MemberCenterForNormalActivity, MsgCenterActivity::class.java))

        }

        @JavascriptInterface
        fun jumpToService(data: String?) {
            KefuUtils.jumpToKefu(this@MemberCenterForNormalActivity, "WebView")
        }

        @JavascriptInterface
        fun jumpToBrandGood(data: String?) {
            // Needs both brandId and title. If either is absent, nothing opens.
            try {
                val obj = Gson().fromJson(data, JsonElement::class.java)
                val id = obj.asJsonObject["brandId"].asString
                val title = obj.asJsonObject["title"].asString
                BrandListActivity.open(this@MemberCenterForNormalActivity,id,title)
            } catch (e: java.lang.Exception) {

            }
        }


        @JavascriptInterface
        fun jumpToCategoryGood(data: String?) {
            try {
                // Same pattern as jumpToBrandGood, keyed by frontCategoryId and title.
                val obj = Gson().fromJson(data, JsonElement::class.java)
                val id = obj.asJsonObject["frontCategoryId"].asString
                val title = obj.asJsonObject["title"].asString
                GoodsListActivity.open(this@MemberCenterForNormalActivity,id,title)
            } catch (e: java.lang.Exception) {

            }
        }



        @JavascriptInterface
        fun jumpToMiniHome(data: String?) {
            jumpToWxMiniProgram()
        }

        @JavascriptInterface
        fun jumpToLevelIndex(data: String?) {
            // Expects {"level":"…"}. A null invitation code is passed as an empty string.
            val obj = Gson().fromJson(data, JsonElement::class.java)
            jumpToWxMiniGift(obj.asJsonObject["level"].asString, Setting.userInfo.invitationCode?:"")
        }

        @JavascriptInterface
        fun payUpdate(data: String?) {
            // payType "1" pairs with gradeType 3. The commitGradeOrder observer later reads this
            // payType.
            payType = "1"
            getOrderId(3)
        }
        @JavascriptInterface
        fun payUpdateKB(data: String?) {
            // payType "2" pairs with gradeType 2.
            payType = "2"
            getOrderId(2)
        }
        @JavascriptInterface
        fun checkProgress(data: String?) {

            // The page supplies payType itself. The queryOfflineRemitBean observer uses that
            // stored value when it opens the next screen.
            val obj = Gson().fromJson(data, JsonElement::class.java)
            payType = obj.asJsonObject["payType"].asString
            println("=================前端payType：${payType}")
            mViewModel.queryOfflineRemit(payType)
        }

    }

    /**
     * 跳转小程序首页
     */
    private fun jumpToWxMiniProgram() {
        // A WeChat API instance is created on every call with the app id Constant.WX_API. In the
        // WeChat SDK, miniprogramType 0 selects the release build.
        val api = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        req.path = "pages/index/index"
        // 正式版
        req.miniprogramType = 0
        api.sendReq(req)
    }

    /**
     * 跳转小程序等级
     */
    private fun jumpToWxMiniGift(type: String, mInvite: String) {
        val api = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        // The id joins level, 0, 1 and the app version with underscores. For example, level "2" on
        // version "1.3.0" gives id=2_0_1_1.3.0.
        req.path =
            "pagesA/userLevelUp/index?id=${type}_0_1_${AppUtils.getAppVersionName(this)}"
        // 正式版
        req.miniprogramType = 0
        api.sendReq(req)
    }

    /**
     * 跳转小程序升级礼包
     */
    private fun jumpToWxMiniGiftPkg(type: String, mInvite: String) {
        val api = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        // Same format as jumpToWxMiniGift, but the second field is 1. For example, level "2" gives
        // id=2_1_1_1.3.0.
        req.path =
            "pagesA/pkgUpgrades/index?id=${type}_1_1_${AppUtils.getAppVersionName(this)}"
        // 正式版
        req.miniprogramType = 0
        api.sendReq(req)
    }

    /**
     * Returns true only when the WebView's current URL and MEMBER_CENTER_URL both parse to a host
     * and the hosts match ignoring case. A null WebView, URL or host gives false.
     */
    private fun isMemberCenterPage(): Boolean {
        val current = web_member_center?.url ?: return false
        val pageHost = Uri.parse(current).host ?: return false
        val baseHost = Uri.parse(Constant.MEMBER_CENTER_URL).host ?: return false
        return pageHost.equals(baseHost, ignoreCase = true)
    }

    /**
     * Main-looper handler that moves bridge replies from the JavaScript thread to the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * "1" or "2" as set by the bridge. It defaults to "1" until the page calls payUpdateKB or
     * checkProgress.
     */
    private var payType = "1"

    /**
     * Holds the URL built in initWebView.
     */
    private var url = ""

    /**
     * Delivered on the main thread. It closes this screen after a member payment result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(memberPayResultEvent: MemberPayForNormalResultEvent) {

        changeAccount = false
        finish()
    }

    /**
     * Reloads the page so it reflects a remittance change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransferEvent(event: EventTransfer) {

        web_member_center.reload()
    }

    /**
     * Back press logs out. It clears the stored session fields, closes every activity in this task
     * with finishAffinity, and opens phone login. The toolbar navigation repeats the same steps,
     * so the two must be changed together.
     */
    override fun onBackPressed() {
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.token = ""
        Setting.headUrl = ""
        Setting.gradeCode = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
        Setting.userId = ""
        finishAffinity()
        startActivity(Intent(this, PhoneLoginActivity::class.java))

    }

    private fun setBarClick() {
        // The toolbar is looked up by id, and nothing here runs if the layout lacks it.
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.icon_arrow_back)
            setNavigationOnClickListener {
                Setting.name = ""
                Setting.nickName = ""
                Setting.pwd = ""
                Setting.token = ""
                Setting.headUrl = ""
                Setting.gradeCode = ""
                Setting.hasBind = false
                Setting.userInfo = UserEntity()
                Setting.userId = ""
                finishAffinity()
                startActivity(Intent(this@MemberCenterForNormalActivity, PhoneLoginActivity::class.java))
            }
            setToolbarTitle()
        }
        // The title is shown by setToolbarTitle instead of the action bar's own title.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onDestroy() {
        // Removes the WebView from its parent before the activity is destroyed.
        web_member_center?.apply {
            (parent as? ViewGroup)?.removeView(this)
        }
        super.onDestroy()
    }

    override fun layoutRes(): Int = R.layout.activity_member_center_for_normal
    override fun viewModelClass(): Class<MemberCenterForNormalViewModel> {
        return  MemberCenterForNormalViewModel::class.java
    }
}
