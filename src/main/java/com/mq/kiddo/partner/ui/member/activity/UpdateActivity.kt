/*
 * Shows the member upgrade page in a web view loaded from Constant.INVITE_URL, and exposes a
 * JavaScript bridge named KDLSNative so the page can open native screens and read app values,
 * which are sent back through kiddolEmit. Every onResume re-queries the offline remit state, and
 * that answer decides whether the bottom button opens a progress screen or commits a grade order
 * that leads to UpdateGradeOrderActivity. Goods sharing is a chain: inviteUpgrade loads the goods
 * detail, shareGoods asks for a QR code when none is cached, and the shareInfo observer calls
 * shareGoods again to open the dialog. WeChat pay results come back through wxApi.handleIntent
 * into onResp.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JavascriptInterface

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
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
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.bean.WxPaySignResultDTO
import com.mq.kiddo.partner.ui.member.event.UpdatePayEvent
import com.mq.kiddo.partner.ui.member.viewmodel.UpdateViewModel
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.KiddolShareDialog
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.wxapi.UpdateGradeOrderActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_update.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IWXAPIEventHandler so that wxApi.handleIntent, called in initView and onNewIntent,
 * delivers WeChat callbacks to onReq and onResp.
 */
class UpdateActivity : BaseVMActivity<UpdateViewModel>(), IWXAPIEventHandler {


    override fun layoutRes() = R.layout.activity_update
    /**
     * Assigned in initView; onNewIntent and onDestroy use it, so they depend on initView having
     * run first.
     */
    private lateinit var wxApi: IWXAPI

    /**
     * Both are read from intent extras in initWebView and put into the page URL by string
     * concatenation, so a missing extra appears there as the text "null".
     */
    private var level: String? = ""
    private var invite: String? = ""
    /**
     * Set by the goodsDetailResult observer; shareGoods does nothing while this is null.
     */
    private var mGoodDetail: GoodsEntity? = null
    /**
     * Reset to an empty entity for each new goods detail, so shareGoods requests a QR code for
     * that goods instead of reusing the previous one.
     */
    private var mShareInfo: ShareInfoEntity = ShareInfoEntity()
    /**
     * Bridge methods post their work through this main-looper handler before touching webView, the
     * progress dialog or the view model.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each bridge method receives the page's argument as a JSON string; several of them ignore it.
     */
    inner class MyJavascriptInterface(context: Context) {
        @JavascriptInterface
        fun inviteUpgrade(data: String?) {
            // A missing "id" or non-object payload throws here, before the progress dialog is shown.
            val goodId = Gson().fromJson(data, JsonElement::class.java).asJsonObject["id"].asString
            // The map carries only the goods id to getGoodDetail; the answer comes back in the
            // goodsDetailResult observer set up in initView.
            val map = HashMap<String, String>()
            map["id"] = goodId
            handler.post {
                showProgressDialog(null)
                mViewModel.getGoodDetail(map)
            }
        }

        @JavascriptInterface
        fun jumpToMyClient(data: String?) {
            MyClientActivity.open(this@UpdateActivity);
        }

        @JavascriptInterface
        fun jumpToMyFund(data: String?) {
            startActivity(Intent(this@UpdateActivity, MyCapitalActivity::class.java))
        }

        @JavascriptInterface
        fun jumpToMyIntentUser(data: String?) {
            MyIntentionUserActivity.open(this@UpdateActivity)
        }

        @JavascriptInterface
        fun jumpToReward(data: String?) {
            MyRewardActivity.open(this@UpdateActivity)
        }

        @JavascriptInterface
        fun getToken(data: String?) {
            // The token is sent only while the loaded page has the same scheme, host and port as
            // INVITE_URL; otherwise the request gets no answer.
            handler.post {
                if (!isInviteOrigin(webView.url)) {
                    return@post
                }
                webView.evaluateJavascript("javascript:kiddolEmit('getToken','${Setting.token}')") {

                }
            }
        }

        @JavascriptInterface
        fun getVersion(data: String?) {
            // Unlike token, phone and user id, the version and system answers are sent without the
            // origin check.
            handler.post {
                webView.evaluateJavascript("javascript:kiddolEmit('getVersion','${AppUtils.getAppVersionName(this@UpdateActivity)}')") {

                }
            }
        }

        @JavascriptInterface
        fun getSystem(data: String?) {
            handler.post {
                webView.evaluateJavascript("javascript:kiddolEmit('getSystem','android')") {

                }
            }
        }

        @JavascriptInterface
        fun getUserPhone(data: String?) {
            handler.post {
                // Same origin check as getToken before the phone number is sent.
                if (!isInviteOrigin(webView.url)) {
                    return@post
                }
                webView.evaluateJavascript("javascript:kiddolEmit('getUserPhone','${Setting.userInfo.mobile}')") {

                }
            }
        }

        @JavascriptInterface
        fun getUserId(data: String?) {
            handler.post {
                // Same origin check as getToken before the user id is sent.
                if (!isInviteOrigin(webView.url)) {
                    return@post
                }
                webView.evaluateJavascript("javascript:kiddolEmit('getUserId','${Setting.userInfo.userId}')") {

                }
            }

        }

        @JavascriptInterface
        fun jumpToMain(data: String?) {
            startActivity(Intent(this@UpdateActivity, MainActivity::class.java))
        }

        @JavascriptInterface
        fun jumpToGoodDetail(data: String?) {
            // The payload must be a JSON object with an "id" member; any other shape throws from
            // the Gson accessors because this call has no try block.
            val targetId = Gson().fromJson(data, JsonElement::class.java).asJsonObject["id"].asString
            GoodsDetailActivity.open(this@UpdateActivity, targetId)
        }

        @JavascriptInterface
        fun jumpToOrderDetail(data: String?) {
            // Expects a JSON object with an "orderId" member and, like jumpToGoodDetail, has no
            // fallback if it is missing.
            val orderId = Gson().fromJson(data, JsonElement::class.java).asJsonObject["orderId"].asString
            OrderDetailActivity.jumpToActivity(this@UpdateActivity, orderId)
        }

        @JavascriptInterface
        fun jumpToOrder(data: String?) {
            try {
                // asString also accepts a JSON number, so both {"index":"2"} and {"index":2} open
                // tab 2.
                val index =
                    Gson().fromJson(data, JsonElement::class.java).asJsonObject["index"].asString
                OrderCenterActivity.open(this@UpdateActivity, index.toInt())

            } catch (e: Exception) {
                // A missing, malformed or non-numeric index opens the order center at tab 0.
                OrderCenterActivity.open(this@UpdateActivity, 0)
            }
        }

        @JavascriptInterface
        fun jumpToDynamic(data: String?) {
            // Any parse failure is swallowed and no screen opens.
            try {
                val id =
                    Gson().fromJson(data, JsonElement::class.java).asJsonObject["id"].asString
                DynamicActivity.open(this@UpdateActivity, id)
            } catch (e: Exception) {

            }
        }

        @JavascriptInterface
        fun jumpToMessage(data: String?) {
            startActivity(Intent(this@UpdateActivity, MsgCenterActivity::class.java))
        }

        @JavascriptInterface
        fun jumpToService(data: String?) {
            KefuUtils.jumpToKefu(this@UpdateActivity, "WebView")
        }

        @JavascriptInterface
        fun jumpToBrandGood(data: String?) {
            // Both "brandId" and "title" must be present; if either is missing the exception is
            // swallowed and nothing opens.
            try {
                val element = Gson().fromJson(data, JsonElement::class.java)
                val brandId = element.asJsonObject["brandId"].asString
                val title = element.asJsonObject["title"].asString
                BrandListActivity.open(this@UpdateActivity, brandId, title)
            } catch (e: Exception) {

            }

        }

        @JavascriptInterface
        fun jumpToCategoryGood(data: String?) {
            // Same rule as jumpToBrandGood, with "frontCategoryId" and "title".
            try {
                val element = Gson().fromJson(data, JsonElement::class.java)
                val frontCategoryId = element.asJsonObject["frontCategoryId"].asString
                val title = element.asJsonObject["title"].asString
                GoodsListActivity.open(this@UpdateActivity, frontCategoryId, title)
            } catch (e: Exception) {

            }


        }
    }

    private fun isInviteOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val current = Uri.parse(url)
        val expected = Uri.parse(Constant.INVITE_URL)
        return current.scheme.equals(expected.scheme, ignoreCase = true)
                && current.host.equals(expected.host, ignoreCase = true)
                && current.port == expected.port
    }

    /**
     * Requests from WeChat are ignored; only responses are handled.
     */
    override fun onReq(baseReq: BaseReq?) {
    }

    override fun viewModelClass() = UpdateViewModel::class.java

    override fun initView() {
        super.initView()

        setToolbarTitle("会员升级")

        initWebView()

        //微信支付
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        // Handling the launch intent lets a WeChat callback that started this activity reach
        // onResp.
        wxApi.handleIntent(intent, this)

        mViewModel.queryOfflineRemitBean.observe(this, { setupView(it) })
        // An absent or empty orderId opens nothing; a missing price is formatted as 0.0.
        mViewModel.commitGradeOrder.observe(this, {
            val orderId = it?.orderId ?: ""
            if (orderId.isNotEmpty()) {
                UpdateGradeOrderActivity.jumpToActivity(
                    this,
                    orderId,
                    AmountConvertUtils.amountConversionFormat(it?.price ?: 0.0)
                )
            }
        })
        // A null DTO still reaches wechatPay, which then sends a PayReq whose payment fields are
        // all null.
        mViewModel.wxPaySign.observe(this, { wechatPay(it?.wxPaySignResultDTO) })
        mViewModel.goodsDetailResult.observe(this, { detail ->
            val map = HashMap<String, Any>()
            map["type"] = 1
            map["id"] = detail?.id ?: ""
            mGoodDetail = detail
            // Clearing the cached share info makes the shareGoods call below request a QR code for
            // this goods.
            mShareInfo = ShareInfoEntity()
            shareGoods()
        })
        // A usable answer is kept and sharing is retried, which opens the dialog.
        mViewModel.shareInfo.observe(this) {
            dismissProgressDialog()
            if (!TextUtils.isEmpty(it.shareQrcode)) {
                mShareInfo = it
                shareGoods()
            }
        }

        // Any emission closes the progress dialog, whatever value it carries.
        mViewModel.showLoading.observe(this) {
            dismissProgressDialog()
        }
    }

    private fun initWebView() {
        level = intent.getStringExtra("level")
        invite = intent.getStringExtra("invite")
        // Color 0 is fully transparent, so the layout behind shows until the page draws.
        webView.setBackgroundColor(0)
        val webSettings = webView.settings
        webSettings.userAgentString = "Android/Addol"
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true)
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true// 开启 DOM storage API 功能
        // 1024 * 1024 * 8 sets the app cache limit to 8 MB.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8.toLong())
        webSettings.setAppCachePath(cacheDir.absolutePath) //设置  Application Caches 缓存目录
        webSettings.allowFileAccess = true //设置可以访问文件
        webSettings.setAppCacheEnabled(true)
        //设置 WebChromeClient 类
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, i: Int) {
                super.onProgressChanged(webView, i)
                // Skips view updates once the activity is finishing.
                if (isFinishing) {
                    return
                }
                progress.progress = i
                // The bar follows the 0 to 100 progress value; only at 100 is the web view made
                // visible and the bar hidden.
                if (i == 100) {
                    webView?.visibility = View.VISIBLE
                    progress.visibility = View.GONE
                }
            }
        }
        // A "?" is appended directly, so INVITE_URL is expected to have no query of its own; the
        // values are not URL-encoded.
        val str =
            Constant.INVITE_URL + "?token=" + Setting.token + "&level=" + level + "&isInvite=" + invite
        webView.loadUrl(str)
        // Page scripts reach MyJavascriptInterface through the global name KDLSNative.
        webView.addJavascriptInterface(MyJavascriptInterface(this), "KDLSNative")
    }


    /**
     * Button states: status 0 opens TransferActivity; status 1 or 2 with processEndFlag 1 commits
     * an order; status 1 or 2 otherwise opens AuditActivity; a null bean, null status or any other
     * value commits an order. For example, status 2 with processEndFlag 0 shows the progress label
     * and opens AuditActivity.
     */
    private fun setupView(bean: QueryOfflineRemitBean?) {
        val status = bean?.status
        if (status != null && status == 0) {
            btn_update.setText("查看进度")

            btn_update.setOnClickListener {
                startActivity(
                    Intent(
                        this,
                        TransferActivity::class.java
                    ).putExtra("data", bean).putExtra("payType", bean?.payType.toString())
                )
            }
        } else if (status == 1 || status == 2) {
            if (bean?.processEndFlag == 1) {
                btn_update.setText("立即升级")
                btn_update.setOnClickListener {
                    getOrderId()
                }
            } else {
                btn_update.setText("查看进度")
                btn_update.setOnClickListener {
                    startActivity(
                        Intent(
                            this,
                            AuditActivity::class.java
                        ).putExtra("data", bean).putExtra("payType", bean?.payType.toString())
                    )
                }
            }


        } else {
            btn_update.setText("立即升级")
            btn_update.setOnClickListener {
                getOrderId()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Re-querying on each resume refreshes the button after returning from the transfer or
        // audit screens.
        mViewModel.queryOfflineRemit()
    }


    private fun preWxPay(priceOrderId: String) {
        // Stops with a toast when WeChat is not installed, before any server call.
        if (!wxApi.isWXAppInstalled) {
            showToast(this, "您未安装相关应用")
            return
        }
        val map = HashMap<String, Any>()
        map["orderId"] = priceOrderId
        map["payChannelType"] = 1
        map["appIdType"] = 3

        // The signed answer arrives in the wxPaySign observer, which passes it to wechatPay.
        mViewModel.getWxPaySign(map)
    }

    private fun wechatPay(wxPayOrder: WxPaySignResultDTO?) {
        val req = PayReq()
        req.appId = Constant.WX_API
        req.partnerId = wxPayOrder?.partnerId
        req.prepayId = wxPayOrder?.prepayId
        req.packageValue = wxPayOrder?.packageStr
        req.nonceStr = wxPayOrder?.nonceStr
        req.timeStamp = wxPayOrder?.timeStamp
        req.sign = wxPayOrder?.paySign
        // The class name is sent as extData so the pay response can be linked to this screen.
        req.extData = UpdateActivity::class.java.name
        wxApi.sendReq(req)
    }

    private fun getOrderId() {
        val map = HashMap<String, Any>()
        map["remark"] = ""
        map["source"] = 0
        map["clientType"] = 0
        // The order reply is handled by the commitGradeOrder observer, which opens
        // UpdateGradeOrderActivity with its id and formatted price.
        mViewModel.commitSeniorGradeOrder(map)
    }


    override fun onResp(baseResp: BaseResp) {
        // Only pay responses are handled; in the WeChat SDK errCode 0 means success, so success
        // closes this page after opening the result screen, while any other code opens the failure
        // result and keeps this page.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == 0) {
                startActivity(Intent(this, PayResultActivity::class.java).putExtra("payResult", true))
                finish()
            } else {
                startActivity(
                    Intent(
                        this,
                        PayResultActivity::class.java
                    ).putExtra("payResult", false)
                )
            }
        }
    }


    /**
     * Any UpdatePayEvent received while this subscriber is registered closes the page on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updatePayEvent: UpdatePayEvent) {
        //结束当前页面
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first so getIntent passes the new intent, not the launch one, to
        // handleIntent.
        setIntent(intent)
        wxApi.handleIntent(getIntent(), this)
    }

    override fun onDestroy() {
        super.onDestroy()
        wxApi.unregisterApp()
        // Removing the web view from its parent detaches it from the destroyed layout.
        if (webView != null) {
            val parent: ViewParent? = webView.getParent()
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
        }

    }

    private fun shareGoods() {
        if (mGoodDetail == null) {
            return
        }
        // Without a cached QR code one is requested first; the shareInfo observer keeps the answer
        // and calls back here.
        if (TextUtils.isEmpty(mShareInfo.shareQrcode)) {
            mViewModel.getShareQrcode(
                "${mGoodDetail?.id}_1_${Setting.userInfo.invitationCode}_${Setting.userInfo.userId}",
                "1",
                "pagesA/detail/index?id=${mGoodDetail?.id}_1_${Setting.userInfo.invitationCode}",
                "点击查看👉",
                mGoodDetail?.itemName ?: ""
            )
        } else {
            // Groupon goods open the dialog with the extra "1" argument; all other goods use the
            // two-argument form.
            if (isInGroupon()) {
                KiddolShareDialog.newInstance(mGoodDetail!!, mShareInfo, "1")
                    .show(supportFragmentManager, "SHARE")
            } else {
                KiddolShareDialog.newInstance(mGoodDetail!!, mShareInfo)
                    .show(supportFragmentManager, "SHARE")
            }
        }
    }

    /**
     * True only when the goods is groupon, both groupon DTOs exist and nowTime lies strictly
     * between startTime and endTime; with start 100 and end 200, a nowTime of 200 gives false.
     */
    private fun isInGroupon(): Boolean {
        return if (mGoodDetail != null && mGoodDetail!!.isGroupon) {
            if (mGoodDetail!!.grouponTemplateDTO != null && mGoodDetail!!.grouponItemDTO != null) {
                mGoodDetail!!.grouponTemplateDTO!!.nowTime > mGoodDetail!!.grouponTemplateDTO!!.startTime
                        && mGoodDetail!!.grouponTemplateDTO!!.nowTime < mGoodDetail!!.grouponTemplateDTO!!.endTime
            } else {
                false
            }
        } else {
            false
        }
    }
}
