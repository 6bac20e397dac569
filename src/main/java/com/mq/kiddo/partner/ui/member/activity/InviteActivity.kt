/*
 * Shows the member-invite web page in a WebView and connects it to native screens and sharing.
 * initWebView reads the "level" and "invite" extras and loads the page with the user token.
 * initData then asks the view model for an invite QR code keyed on those two values. The bottom
 * button opens DialogShare with that code and a picture chosen by level. The page calls the
 * "KDLSNative" bridge either to get data back through kiddolEmit or to open screens; inviteUpgrade
 * starts a goods fetch that goes through shareGoods twice, first to request a share QR code and
 * then to show the share dialog.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.JsonElement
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
import com.mq.kiddo.partner.ui.member.dialog.DialogShare
import com.mq.kiddo.partner.ui.member.viewmodel.InviteViewModel
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.KiddolShareDialog
import com.mq.kiddo.partner.util.Setting
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_invite.*
import java.util.HashMap

class InviteActivity : BaseVMActivity<InviteViewModel>() {
    /**
     * Goods loaded by inviteUpgrade; shareGoods does nothing while this is null.
     */
    private var mGoodDetail: GoodsEntity? = null
    /**
     * Set from the intent in initWebView and may become null there; it picks the share picture and
     * goes into the page URL and the QR code id.
     */
    private var level: String? = ""
    private var invite: String? = ""
    /**
     * Filled by inviteQRCodeResult; the button passes whatever is here, so it stays empty if
     * tapped before the result arrives.
     */
    private var inviteQRCode = ""
    /**
     * An empty shareQrcode here means shareGoods must still request one; a filled one means the
     * dialog can open.
     */
    private var mShareInfo: ShareInfoEntity = ShareInfoEntity()

    override fun layoutRes(): Int {
        return R.layout.activity_invite
    }

    override fun viewModelClass(): Class<InviteViewModel> = InviteViewModel::class.java

    override fun initView() {
        super.initView()
        setToolbarTitle("邀请会员")
        initWebView()
        btn_invite.setOnClickListener {
            // Only "1", "2" and "3" open a dialog, and they differ only in the picture; any other
            // value, including null, makes the tap do nothing.
            when (level) {
                "1" -> {
                    DialogShare.init().setBaseCode(inviteQRCode)
                        .setInvite(invite ?: "")
                        .setLevel(level ?: "")
                        .setInviteCode(Setting.userInfo.invitationCode)
                        .setPicUrl(R.drawable.ic_primary_share)
                        .setShowBottom(true)
                        .setAnimStyle(R.style.alphaDialogAnimation)
                        .show(supportFragmentManager)
                }
                "2" -> {
                    DialogShare.init().setBaseCode(inviteQRCode)
                        .setInvite(invite ?: "")
                        .setLevel(level ?: "")
                        .setInviteCode(Setting.userInfo.invitationCode)
                        .setPicUrl(R.drawable.ic_middle_share)
                        .setShowBottom(true)
                        .setAnimStyle(R.style.alphaDialogAnimation)
                        .show(supportFragmentManager)
                }
                "3" -> {
                    DialogShare.init().setBaseCode(inviteQRCode)
                        .setInvite(invite ?: "")
                        .setLevel(level ?: "")
                        .setInviteCode(Setting.userInfo.invitationCode)
                        .setPicUrl(R.drawable.ic_high_share)
                        .setShowBottom(true)
                        .setAnimStyle(R.style.alphaDialogAnimation)
                        .show(supportFragmentManager)
                }
                else -> {}
            }
        }

        // Resets mShareInfo for each new goods result, so shareGoods always requests a fresh share
        // QR code instead of reusing one from an earlier goods.
        mViewModel.goodsDetailResult.observe(this) {
            val params = HashMap<String, Any?>()
            params["type"] = 1
            params["id"] = it?.id ?: ""
            mGoodDetail = it
            mShareInfo = ShareInfoEntity()
            shareGoods()
        }
        // The progress dialog is dismissed either way, but only a non-empty shareQrcode is stored
        // and sent back into shareGoods to open the dialog; an empty one ends the flow with no
        // dialog.
        mViewModel.shareInfo.observe(this) {
            dismissProgressDialog()
            if (!TextUtils.isEmpty(it.shareQrcode)) {
                mShareInfo = it
                shareGoods()
            }
        }
        mViewModel.inviteQRCodeResult.observe(this) {
            inviteQRCode = it ?: ""
        }
        mViewModel.showLoading.observe(this) {
            dismissProgressDialog()
        }
    }

    override fun initData() {
        super.initData()
        val params = HashMap<String, Any>()
        // Uses the level and invite set in initWebView. With level "2" and invite "1" the id is
        // "2_1_1_1.0.8"; a null invite is written as "null" by the string template.
        params["id"] = "${level}_1_${invite}_1.0.8"
        params["type"] = 3
        mViewModel.getInviteQRCode(params)
    }

    private fun initWebView() {
        // These extras are read here rather than in initData, so both the URL below and initData's
        // QR request depend on this method running first.
        level = intent.getStringExtra("level")
        invite = intent.getStringExtra("invite")
        webView.setBackgroundColor(0)
        with(webView.settings) {
            // Replaces the whole user-agent with this fixed string instead of adding to the
            // default one.
            userAgentString = "Android/Addol"
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            // LOAD_NO_CACHE makes every load come from the network, even with the app cache
            // settings below.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            // 8 * 1024 * 1024 is 8388608 bytes.
            setAppCacheMaxSize(8 * 1024 * 1024.toLong())
            val appCacheDir = this@InviteActivity.cacheDir.absolutePath
            setAppCachePath(appCacheDir)
            allowFileAccess = true
            setAppCacheEnabled(true)
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Stops view updates once the activity is finishing.
                if (isFinishing) {
                    return
                }
                progress.progress = newProgress
                // The bar follows progress from 0 to 100 and is hidden at 100; nothing here shows
                // it again on a later load.
                if (newProgress == 100) {
                    progress.visibility = View.GONE
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                val context = this@InviteActivity
                // Payment links are handed to an external app through ACTION_VIEW; if no app
                // handles them, startActivity throws and the catch shows an install prompt.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        context.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(url)
                            )
                        )
                    } catch (e: java.lang.Exception) {
                        AlertDialog.Builder(context)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装") { _: DialogInterface?, _: Int ->
                                val alipayUrl =
                                    Uri.parse("https://d.alipay.com")
                                // The positive button opens the install page in the system browser
                                // through another ACTION_VIEW intent.
                                context.startActivity(
                                    Intent(
                                        "android.intent.action.VIEW",
                                        alipayUrl
                                    )
                                )
                            }.setNegativeButton("取消", null).show()
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // http and https links load in this same WebView, so navigation stays inside
                    // the activity.
                    view.loadUrl(url)
                    return true
                }
                // Every other scheme also returns true, so the WebView neither loads it nor passes
                // it on.
                return true
            }
        }
        // Gives a URL like INVITE_URL?token=T&level=2&isInvite=1; a null level or invite is
        // written as "null".
        val url =
            Constant.INVITE_URL + "?token=" + Setting.token + "&level=" + level + "&isInvite=" + invite
        webView.loadUrl(url)
        // "KDLSNative" is the name the page uses to reach MyJavascriptInterface.
        webView.addJavascriptInterface(MyJavascriptInterface(this), "KDLSNative")
    }

    override fun onDestroy() {
        if (webView != null) {
            // Removes the WebView from its parent before the base onDestroy runs.
            val parent = webView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
        }
        super.onDestroy()
    }

    /**
     * Bridge methods can be called off the main thread, so calls that touch the WebView are posted
     * through this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Returns true only when the given URL's host matches INVITE_URL's host, ignoring case; a null
     * or empty URL, or one without a host, gives false.
     */
    private fun isInviteHost(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val host = Uri.parse(url).host ?: return false
        return host.equals(Uri.parse(Constant.INVITE_URL).host, ignoreCase = true)
    }

    /**
     * Methods that return data reply asynchronously by calling the page's kiddolEmit(name, value);
     * the jump methods open native screens, and some read JSON from data.
     */
    inner class MyJavascriptInterface(context: Context) {
        //获取token
        @JavascriptInterface
        fun getToken(data: String?) {
            handler.post {
                // The reply is skipped unless the page currently loaded is on the invite host, so
                // the token goes only to that page; the same check guards phone and user id.
                if (!isInviteHost(webView.url)) return@post
                // The value is placed inside single quotes in the script, and the empty callback
                // ignores the result.
                webView.evaluateJavascript(
                    "javascript:kiddolEmit('getToken','" + Setting.token + "')"
                ) { }
            }
        }

        //获取APP版本
        @JavascriptInterface
        fun getVersion(data: String?) {
            handler.post {
                // Replies with the app version name, with no host check.
                webView.evaluateJavascript(
                    "javascript:kiddolEmit('getVersion','" + AppUtils.getAppVersionName(this@InviteActivity) + "')"
                ) { }
            }
        }

        //获取系统信息
        @JavascriptInterface
        fun getSystem(data: String?) {
            handler.post {
                // Always replies with the fixed string "android".
                webView.evaluateJavascript(
                    "javascript:kiddolEmit('getSystem','android')"
                ) { }
            }
        }

        //获取手机号
        @JavascriptInterface
        fun getUserPhone(data: String?) {
            handler.post {
                if (!isInviteHost(webView.url)) return@post
                webView.evaluateJavascript(
                    "javascript:kiddolEmit('getUserPhone','" + Setting.userInfo.mobile + "')"
                ) { }
            }
        }

        //获取用户id
        @JavascriptInterface
        fun getUserId(data: String?) {
            handler.post {
                if (!isInviteHost(webView.url)) return@post
                webView.evaluateJavascript(
                    "javascript:kiddolEmit('getUserId','" + Setting.userInfo.userId + "')"
                ) { }
            }
        }

        @JavascriptInterface
        fun jumpToMain(data: String?) {
            // Opens MainActivity with a plain intent and no extra flags, and leaves this activity
            // on the stack.
            val intent = Intent(this@InviteActivity, MainActivity::class.java)
            startActivity(intent)
        }

        @JavascriptInterface
        fun jumpToGoodDetail(data: String?) {
            // Expects data such as {"id":"..."} and passes the id string unchanged to
            // GoodsDetailActivity.open.
            val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
            val id = jsonObject["id"].asString
            GoodsDetailActivity.open(this@InviteActivity, id)
        }

        @JavascriptInterface
        fun jumpToOrderDetail(data: String?) {
            // Reads the "orderId" key, not "id".
            val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
            val id = jsonObject["orderId"].asString
            OrderDetailActivity.jumpToActivity(this@InviteActivity, id)
        }

        @JavascriptInterface
        fun jumpToOrder(data: String?) {
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
                // The index comes as a string, so {"index":"2"} opens tab 2; null data, a missing
                // key or a non-number such as "abc" goes to the catch and opens tab 0.
                val index = jsonObject["index"].asString.toInt()
                OrderCenterActivity.open(this@InviteActivity, index)
            } catch (e: Exception) {
                OrderCenterActivity.open(this@InviteActivity, 0)
            }
        }

        @JavascriptInterface
        fun jumpToDynamic(data: String?) {
            // Any parse failure is swallowed, so nothing opens.
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
                val id = jsonObject["id"].asString
                DynamicActivity.open(this@InviteActivity, id)
            } catch (e: Exception) {
            }


        }

        @JavascriptInterface
        fun jumpToMessage(data: String?) {
            val intent = Intent(this@InviteActivity, MsgCenterActivity::class.java)
            startActivity(intent)
        }

        @JavascriptInterface
        fun jumpToService(data: String?) {
            KefuUtils.jumpToKefu(this@InviteActivity, "WebView")
        }

        @JavascriptInterface
        fun jumpToBrandGood(data: String?) {
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
                // Both brandId and title must be present; if either is missing, the catch stops
                // the screen from opening.
                val brandId = jsonObject["brandId"].asString
                val title = jsonObject["title"].asString
                BrandListActivity.open(this@InviteActivity, brandId, title)
            } catch (e: Exception) {
            }


        }

        @JavascriptInterface
        fun jumpToCategoryGood(data: String?) {
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
                // Same rule as jumpToBrandGood, using frontCategoryId and title.
                val frontCategoryId = jsonObject["frontCategoryId"].asString
                val title = jsonObject["title"].asString
                GoodsListActivity.open(this@InviteActivity, frontCategoryId, title)
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun jumpToMyFund(data: String?) {
            startActivity(Intent(this@InviteActivity, MyCapitalActivity::class.java))
        }

        @JavascriptInterface
        fun jumpToMyClient(data: String?) {
            MyClientActivity.open(this@InviteActivity)
        }

        @JavascriptInterface
        fun jumpToMyIntentUser(data: String?) {
            MyIntentionUserActivity.open(this@InviteActivity)
        }

        @JavascriptInterface
        fun jumpToReward(data: String?) {
            MyRewardActivity.open(this@InviteActivity)
        }

        @JavascriptInterface
        fun inviteUpgrade(data: String?) {
            // Starts the share flow: it shows a progress dialog and fetches the goods, whose
            // result reaches the goodsDetailResult observer and then shareGoods.
            val jsonObject = Gson().fromJson(data, JsonElement::class.java).asJsonObject
            val id = jsonObject["id"].asString
            val params = HashMap<String, String>()
            params["id"] = id
            // This dialog is closed by the shareInfo or showLoading observers.
            showProgressDialog(null)
            mViewModel.getGoodDetail(params)
        }
    }

    /**
     * Runs in two passes. With no share QR code yet it requests one, and the shareInfo observer
     * calls back here once one arrives; with a code it shows KiddolShareDialog.
     */
    private fun shareGoods() {
        mGoodDetail?.let {
            if (TextUtils.isEmpty(mShareInfo.shareQrcode)) {
                // For id "G1", invitation code "ABC" and user "U9", path is "G1_1_ABC_U9" and url
                // is "pagesA/detail/index?id=G1_1_ABC".
                val path =
                    it.id + "_1_" + Setting.userInfo.invitationCode + "_" + Setting.userInfo.userId
                val url =
                    "pagesA/detail/index?id=" + it.id + "_1_" + Setting.userInfo.invitationCode
                mViewModel.getShareQrcode(path, "1", url, "点击查看\uD83D\uDC49", it.itemName)
            } else {
                // The group-buy variant passes an extra "1" to newInstance; both use the tag
                // "SHARE".
                if (isInGroupon()) {
                    KiddolShareDialog.newInstance(
                        it,
                        mShareInfo,
                        "1"
                    ).show(supportFragmentManager, "SHARE")
                } else {
                    KiddolShareDialog.newInstance(
                        it,
                        mShareInfo
                    ).show(supportFragmentManager, "SHARE")
                }
            }
        }

    }

    /**
     * True only when the goods is marked isGroupon, both groupon DTOs are non-null and nowTime is
     * strictly between startTime and endTime; with start 100 and end 200, now 150 gives true,
     * while 100 or 200 gives false.
     */
    private fun isInGroupon(): Boolean {
        var flag = false
        mGoodDetail?.run {
            if (isGroupon) {
                if (grouponTemplateDTO != null) {
                    if (grouponItemDTO != null) {
                        grouponTemplateDTO?.let {
                            if (it.nowTime > it.startTime && it.nowTime < it.endTime) {
                                flag = true
                            }
                        }
                    }
                }
            }
        }
        return flag
    }
}
