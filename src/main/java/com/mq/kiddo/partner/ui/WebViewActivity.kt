/*
 * Hosts a web page in a full-screen WebView and links page script to native screens and user data.
 * The page calls methods on the inner interface object registered as KDLSNative. Navigation calls
 * start activities directly. Data calls answer asynchronously by running a kiddolEmit(name, value)
 * script on the main thread, and token, phone and user id are sent only while the current page's
 * host equals the host of the launch URL. File inputs go through onShowFileChooser, which parks
 * the page's callback in uploadMessage until the pick or capture result reaches
 * onActivityResultAboveL. Back handling walks page history first and, when the launch flag is set,
 * opens MainActivity before closing.
 */
package com.mq.kiddo.partner.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.gyf.immersionbar.ImmersionBar
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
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
import com.mq.kiddo.partner.ui.main.manage.activity.ZunxiangDetailActivity
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.toNextPage
import com.permissionx.guolindev.PermissionX
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebViewActivity : AppCompatActivity() {

    /**
     * Main-looper handler. Bridge methods are invoked off the UI thread, so every
     * evaluateJavascript reply is posted here, since WebView methods must run on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Callback of the file input currently waiting. It is set only after permissions are granted,
     * and onActivityResultAboveL answers it once and clears it.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null

    /**
     * Methods callable from page script. Each receives the raw string the page passes, and only
     * the methods that need parameters parse it, as a JSON object.
     */
    inner class MyJavascriptInterface(context: Context) {
        /**
         * 调转到客户列表
         */
        @JavascriptInterface
        fun jumpToMyClient(data: String?) {
            MyClientActivity.open(this@WebViewActivity)
        }

        /**
         * 调转到资金账户
         */
        @JavascriptInterface
        fun jumpToMyFund(data: String?) {
            startActivity(Intent(this@WebViewActivity, MyCapitalActivity::class.java))
        }

        /**
         * 调转到意向用户
         */
        @JavascriptInterface
        fun jumpToMyIntentUser(data: String?) {
            MyIntentionUserActivity.open(this@WebViewActivity)
        }

        /**
         * 调转到我的返佣
         */
        @JavascriptInterface
        fun jumpToReward(data: String?) {
            MyRewardActivity.open(this@WebViewActivity)
        }

        /**
         * 获取token
         */
        @JavascriptInterface
        fun getToken(data: String?) {
            // The token reply waits 200 ms instead of being posted at once. The host check runs
            // inside the delayed block, so it compares the URL shown at that moment, and a page on
            // another host gets no reply at all.
            handler.postDelayed({
                if (isTrustedPage()) webView.evaluateJavascript("javascript:kiddolEmit('getToken','${Setting.token}')") {

                }
            }, 200)
        }

        /**
         * 获取app版本号
         */
        @JavascriptInterface
        fun getVersion(data: String?) {
            handler.post {
                // Sent without a host check. The page receives it through its kiddolEmit handler
                // under the key getVersion, and the script result is ignored.
                webView.evaluateJavascript("javascript:kiddolEmit('getVersion','${AppUtils.getAppVersionName(this@WebViewActivity)}')") {

                }
            }
        }

        /**
         * 获取操作系统
         */
        @JavascriptInterface
        fun getSystem(data: String?) {
            handler.post {
                webView.evaluateJavascript("javascript:kiddolEmit('getSystem','android')") {

                }
            }
        }

        /**
         * 获取用户手机号
         */
        @JavascriptInterface
        fun getUserPhone(data: String?) {
            handler.post {
                // Same host check as getToken, but posted without delay.
                if (isTrustedPage()) webView.evaluateJavascript("javascript:kiddolEmit('getUserPhone','${Setting.userInfo.mobile}')") {

                }
            }
        }

        /**
         * 获取用户id
         */
        @JavascriptInterface
        fun getUserId(data: String?) {
            handler.post {
                if (isTrustedPage()) webView.evaluateJavascript("javascript:kiddolEmit('getUserId','${Setting.userInfo.userId}')") {

                }
            }
        }


        /**
         * 跳转到App首页
         */
        @JavascriptInterface
        fun jumpToMain(data: String?) {
            startActivity(Intent(this@WebViewActivity, MainActivity::class.java))
        }

        /**
         * 调转到商品详情
         */
        @JavascriptInterface
        fun jumpToGoodDetail(data: String?) {
            // Expects data such as {"id":"123"} and passes "123" to GoodsDetailActivity. Null
            // data, a non-object payload or a missing id makes this call throw.
            val goodId =
                Gson().fromJson(data, JsonElement::class.java).asJsonObject["id"].asString
            GoodsDetailActivity.open(this@WebViewActivity, goodId)
        }

        /**
         * 调转到订单详情
         */
        @JavascriptInterface
        fun jumpToOrderDetail(data: String?) {
            // Parsed the same way as jumpToGoodDetail, so {"orderId":"A1"} opens the detail for
            // order A1.
            val orderId =
                Gson().fromJson(data, JsonElement::class.java).asJsonObject["orderId"].asString
            OrderDetailActivity.jumpToActivity(this@WebViewActivity, orderId)
        }

        /**
         * 跳转我的订单
         */
        @JavascriptInterface
        fun jumpToOrder(data: String?) {
            try {
                // The index is read as a string and then converted, so {"index":2} and
                // {"index":"2"} both open tab 2.
                val type =
                    Gson().fromJson(data, JsonElement::class.java).asJsonObject["index"].asString
                OrderCenterActivity.open(this@WebViewActivity, type.toInt())
            } catch (e: Exception) {
                // Any failure, such as null data, a missing index or a non-numeric value like
                // "all", still opens the order center, on tab 0.
                OrderCenterActivity.open(this@WebViewActivity, 0)
            }
        }

        /**
         * 调转到动态详情
         */
        @JavascriptInterface
        fun jumpToDynamic(data: String?) {
            // Unlike jumpToOrder, a parse failure here opens nothing.
            try {
                val entityId =
                    Gson().fromJson(data, JsonElement::class.java).asJsonObject["id"].asString
                DynamicActivity.open(this@WebViewActivity, entityId)
            } catch (e: Exception) {

            }
        }

        /**
         * 调转到我的消息
         */
        @JavascriptInterface
        fun jumpToMessage(data: String?) {
            startActivity(Intent(this@WebViewActivity, MsgCenterActivity::class.java))
        }

        /**
         * 联系客服
         */
        @JavascriptInterface
        fun jumpToService(data: String?) {
            KefuUtils.jumpToKefu(this@WebViewActivity, "WebView")
        }

        /**
         * 调转到品牌超市商品列表
         */
        @JavascriptInterface
        fun jumpToBrandGood(data: String?) {
            // Both brandId and title are required. If either is missing, the exception is
            // swallowed and no screen opens.
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java)
                val brandId = jsonObject.asJsonObject["brandId"].asString
                val title = jsonObject.asJsonObject["title"].asString
                BrandListActivity.open(this@WebViewActivity, brandId, title)
            } catch (e: Exception) {

            }
        }

        /**
         * 查看某个分类频道下的商品
         */
        @JavascriptInterface
        fun jumpToCategoryGood(data: String?) {
            // Same pattern with frontCategoryId. For example,
            // {"frontCategoryId":"7","title":"Toys"} opens the list for category 7 titled Toys.
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java)
                val frontCategoryId = jsonObject.asJsonObject["frontCategoryId"].asString
                val title = jsonObject.asJsonObject["title"].asString
                GoodsListActivity.open(this@WebViewActivity, frontCategoryId, title)
            } catch (e: Exception) {

            }
        }

        /**
         * 控制web跳转原生页面
         *
         * data:{type, param}，type为48时按param打开详情页
         */
        @JavascriptInterface
        fun openPage(data: String?) {
            // Type "48" goes straight to ZunxiangDetailActivity with param as the id. Every other
            // type, including a missing one read as "", goes to toNextPage with param or "". So
            // {"type":"48","param":"9"} opens detail 9, while {"type":"48"} with no param does
            // nothing.
            try {
                val jsonObject = Gson().fromJson(data, JsonElement::class.java)
                val type =
                    if (jsonObject.asJsonObject.has("type")) jsonObject.asJsonObject["type"].asString else ""
                if (type == "48") {
                    //id转换为详情页
                    if (jsonObject.asJsonObject.has("param")) {
                        val secondId = jsonObject.asJsonObject["param"].asString.toString()
                        ZunxiangDetailActivity.start(this@WebViewActivity, secondId)
                    }
                } else {
                    toNextPage(this@WebViewActivity, type, if (jsonObject.asJsonObject.has("param")) jsonObject.asJsonObject["param"].asString else "")
                }
            } catch (e: Exception) {

            }
        }

    }


    /**
     * Turns a picker or capture result into the Uri array the page's file input expects. Every
     * ClipData item is collected first, but a non-null data string then replaces that list with
     * its single Uri. A cancelled result or null data delivers null to the callback.
     */
    private fun onActivityResultAboveL(resultCode: Int, data: Intent?) {
        var results: MutableList<Uri>? = null
        if (resultCode == Activity.RESULT_OK && data != null) {
            val dataString = data.dataString
            val clipData = data.clipData
            if (clipData != null) {
                results = mutableListOf()
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    results.add(item.uri)
                }
            }
            if (dataString != null) {
                results = mutableListOf(Uri.parse(dataString))
            }
        }
        // Always answers and then clears the callback, cancel included, so a later file input
        // starts from an empty slot.
        uploadMessage?.onReceiveValue(results?.toTypedArray())
        uploadMessage = null
    }

    /**
     * The views are looked up lazily, so they must not be touched before setContentView runs in
     * onCreate.
     */
    private val webView by lazy {
        findViewById<WebView>(R.id.webView)
    }
    private val textTitle by lazy {
        findViewById<TextView>(R.id.tv_web_title)
    }
    private val progressBar by lazy {
        findViewById<ProgressBar>(R.id.progressbar)
    }
    private val imgBack by lazy {
        findViewById<ImageView>(R.id.iv_back)
    }

    /**
     * Registered in a property initializer so it exists before the activity starts, as the result
     * API requires. Both branches forward the same arguments, so a cancellation also reaches
     * onActivityResultAboveL.
     */
    private val activityForPickPhoto =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    onActivityResultAboveL(it.resultCode, it.data)
                }
                else -> {
                    onActivityResultAboveL(it.resultCode, it.data)
                }
            }
        }

    /**
     * Order matters here. The layout must exist before initView touches the lazy views, and
     * initView must install the clients and the bridge before initData loads the first URL.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_web_view)
        initStatusBar()
        initView()
        initData()
    }

    private fun initStatusBar() {
        // fitsSystemWindows keeps the content below the white status bar, and dark font keeps the
        // status icons visible on it.
        with(ImmersionBar.with(this)){
            transparentStatusBar()
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
            statusBarDarkFont(true)
            keyboardEnable(false)
            init()
        }
    }

    private fun initView() {
        initTopBar()
        // The needZoom flag comes from open(). When true, page text is scaled to 150 percent.
        val needZoom = intent.getBooleanExtra("needZoom", false)
        with(webView.settings) {
            userAgentString = "Android/Addol"
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS //适应内容大小
            setSupportZoom(true) // 支持双击缩放
            javaScriptEnabled = true//允许加载javascript
            useWideViewPort = true //设置webview 内容的大小能够适应网页的内容
            loadWithOverviewMode = true //缩放至屏幕大小
            defaultTextEncodingName = "UTF-8" // 设置字符编码集
            if (needZoom){
                textZoom = 150
            }

            /****************缓存模式如下：*******************************
             * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
             * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
             * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
             * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
             * *******************************************************/
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            // 1024 * 1024 * 8 is 8,388,608 bytes. The cache lives under the app's cache directory.
            setAppCacheMaxSize((1024 * 1024 * 8).toLong()) // 设置缓冲大小，我设的是8M
            val appCacheDir = cacheDir.absolutePath
            setAppCachePath(appCacheDir)
            allowFileAccess = true
            setAppCacheEnabled(true)
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress events can arrive while the activity is finishing, and this check stops
                // view updates then. The bar is hidden at 100 and is not shown again for later
                // pages.
                if (isFinishing) return
                progressBar.progress = newProgress
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Uses the view's current title rather than the title argument, and assumes view
                // is non-null.
                textTitle.text = view!!.title
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true claims the request. Permissions are asked first, and on denial
                // the callback gets null at once so the input is not left waiting.
                PermissionX.init(this@WebViewActivity)
                    .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ).request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            val types = fileChooserParams!!.acceptTypes
                            var s = ""
                            for (i in types.indices) {
                                s += types[i]
                            }

                            // Stored before launching so that onActivityResultAboveL can answer
                            // it.
                            uploadMessage = filePathCallback
                            when (s) {
                                "video/*" -> {
                                    // Records a new video with a camera app instead of picking an
                                    // existing file.
                                    val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5)
                                    activityForPickPhoto.launch(takeVideoIntent)

                                }

                                else -> {
                                    openImageChooserActivity()
                                }
                            }
                        } else filePathCallback?.onReceiveValue(null)
                    }

                return true
            }

            // 从相册选择照片
            private fun openImageChooserActivity() {
                // CATEGORY_OPENABLE limits results to content that can be opened as a stream. The
                // chooser lets the user pick the source app each time.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                activityForPickPhoto.launch(Intent.createChooser(intent, "Image Chooser"))
            }

        }
        // Every URL is intercepted and true is returned, so the WebView never navigates on its
        // own. Payment links go to an external app, web links are loaded explicitly into this
        // view, and any other scheme is dropped.
        webView .webViewClient = object :WebViewClient(){
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                val context: Activity = this@WebViewActivity
                // URLs with the alipay prefixes are handed to whichever app resolves them. If none
                // does, startActivity throws and a dialog offers a download page in the browser.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (e: Exception) {
                        AlertDialog.Builder(context)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装") { dialog, which ->
                                val alipayUrl = Uri.parse("https://d.alipay.com")
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        alipayUrl
                                    )
                                )
                            }.setNegativeButton("取消", null).show()
                    }
                    return true
                }else if (url.startsWith("http") || url.startsWith("https")) {
                    // Loading into this same view keeps the page history that the back handling
                    // relies on.
                    view.loadUrl(url)
                    return true
                }
                // Other schemes are consumed without any action.
                return true;
            }
        }
        // The bridge name must match what page script calls. The interface methods become
        // reachable from any page loaded here.
        webView.addJavascriptInterface(MyJavascriptInterface(this), "KDLSNative")

    }

    private fun initData() {
        val url = intent.getStringExtra(ARG_URL)
        // Without a url extra, a fixed default page is loaded. isTrustedPage then compares against
        // a null host, so the token, phone and id are not sent.
        webView.loadUrl(url ?: "https://www.baidu.com")
    }

    private fun isTrustedPage(): Boolean {
        val host = webView.url?.let { Uri.parse(it).host } ?: return false
        return host == Uri.parse(intent.getStringExtra(ARG_URL) ?: "").host
    }


    private fun initTopBar() {
        // The back icon follows onBackPressed: page history first, then MainActivity if the launch
        // flag is set. Unlike the system back path, it always calls finish itself.
        imgBack.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                if (intent.hasExtra(OPEN_KEY) && intent.getBooleanExtra(OPEN_KEY, false)){
                    startActivity(Intent(this, MainActivity::class.java))
                }
                finish()
            }
        }
    }



    /**
     * With page history, this steps back within the page. Otherwise, when opened with isFromOpen
     * true, it starts MainActivity and closes; in every other case it uses the default back
     * behavior.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            if (intent.hasExtra(OPEN_KEY)) {
                if (intent.getBooleanExtra(OPEN_KEY, false)) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else super.onBackPressed()
            } else super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Detaches the WebView from its parent before the base teardown runs. Reading webView here
        // forces the lazy lookup if it has not happened yet.
        if (webView != null) {
            val parent = webView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
        }
        super.onDestroy()
    }

    companion object {
        const val FILE_CHOOSER_REQUEST_CODE = 7001
        const val VIDEO_REQUEST = 7002

        /**
         * The url extra both selects the page to load and defines the host that isTrustedPage
         * accepts.
         */
        private const val ARG_URL = "url"
        private const val OPEN_KEY = "OPEN"

        /**
         * The isFromOpen value, stored under OPEN_KEY, decides whether leaving the page returns to
         * MainActivity. The needZoom value enables 150 percent text.
         */
        @JvmStatic
        fun open(context: Context, url: String, isFromOpen: Boolean = false, needZoom: Boolean = false) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(ARG_URL, url)
            intent.putExtra(OPEN_KEY, isFromOpen)
            intent.putExtra("needZoom", needZoom)
            context.startActivity(intent)
        }

    }

}
