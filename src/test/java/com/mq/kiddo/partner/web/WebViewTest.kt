/*
 * Covers `WebViewActivity` and its page bridge by driving the engine's shadow directly: the view
 * and chrome clients the app installed, the `KDLSNative` object it exposed, and the JavaScript it
 * evaluated. `page` opens the activity, `engine` and `bridge` reach the system `WebView` and the
 * bridge object inside it, and `opened`, `emitted` and `launched` read what the activity did in
 * reply. The tests cover navigation and back handling, bridge calls that open native screens
 * (including malformed arguments), user data passed back to the page, the file chooser with its
 * permission and camera paths, and Alipay links.
 */
package com.mq.kiddo.partner.web

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.BrandListActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsListActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsRankingActivity
import com.mq.kiddo.partner.ui.login.activity.InputVerifyCodeActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyIntentionUserActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderCenterActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.main.manage.activity.ZunxiangDetailActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ProtocolActivity
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.Setting
import com.qiyukf.unicorn.api.Unicorn
import com.tencent.smtt.sdk.WebView
import com.wynsbin.vciv.VerificationCodeInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The in-app web page. The X5 view runs on the system engine here (no X5 core is installed), so the
 * test plays the page through that engine: its JS object `KDLSNative`, its chrome and view clients,
 * and reads what the app evaluated in the page (`kiddolEmit`).
 */
@RunWith(RobolectricTestRunner::class)
class WebViewTest : AppTest() {
    /**
     * A getter, so each use reads the application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The page opened by the raw intent the goods screens build (extra `url`). */
    private fun page(url: String = Constant.COMMON_WEB_URL + "cycleCard/customer"): WebViewActivity =
        open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("url", url))

    private fun engine(web: Activity) = web.findViewById<WebView>(R.id.webView).view as android.webkit.WebView

    /**
     * The shadow returns the object the activity registered under `KDLSNative`; casting it to the
     * app's interface class lets tests call its methods as the page's script would.
     */
    private fun bridge(web: Activity) =
        shadowOf(engine(web)).getJavascriptInterface("KDLSNative") as WebViewActivity.MyJavascriptInterface

    /** The screen [web] opened: its class and the extras named. */
    private fun opened(web: Activity, cls: Class<*>, vararg extras: Pair<String, Any?>) {
        // `next` takes the intent the activity started; if it is null, the class-name check fails
        // before any extra is read.
        val intent = next(web)
        assertEquals(cls.name, intent?.component?.className)
        // The key is used as the assertion message, so a mismatch names the extra that differed;
        // numbers must match in type too, so `2` matches only an `Int` extra.
        for ((key, value) in extras) assertEquals(key, value, intent!!.extras!!.get(key))
    }

    /** The page's `kiddolEmit(name, value)` call the app evaluated last. */
    private fun emitted(web: Activity): String {
        // The app may post its evaluation to the main thread; running 300 ms of it makes sure it
        // has run, and only the latest evaluation is kept, so each call is checked right after it
        // is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return shadowOf(engine(web)).lastEvaluatedJavascript
    }

    /** The screen [web] started for a result, past the permission requests. */
    private fun launched(web: Activity): Intent? {
        // Robolectric records a permission request as an activity started for a result with the
        // `REQUEST_PERMISSIONS` action; the loop drops those and returns the first real screen, or
        // null once the queue is empty.
        while (true) {
            val started = shadowOf(web).nextStartedActivityForResult ?: return null
            if (started.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return started.intent
        }
    }

    /**
     * A minimal chooser request for a single MIME type in open mode with capture off; the app
     * decides between a picker and the camera from `getAcceptTypes`.
     */
    private fun accepting(type: String) = object : android.webkit.WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun anAgreementOpensInThePageAndBackWalksItsHistory() {
        val protocol = open(ProtocolActivity::class.java)
        protocol.findViewById<View>(R.id.tv_privacy_protocol).performClick()
        val web = open(WebViewActivity::class.java, next(protocol))
        val engine = engine(web)
        val shadow = shadowOf(engine)
        // The privacy link loads this address, and the settings show the user agent the activity
        // set.
        assertEquals("https://oss.partner.example/addol-privacy.html", shadow.lastLoadedUrl)
        assertEquals("Android/Addol", engine.settings.userAgentString)
        // Puts the first page into the shadow's history, so after the second page is added
        // `canGoBack` is true.
        shadow.pushEntryToHistory(shadow.lastLoadedUrl)
        val progress = web.findViewById<ProgressBar>(R.id.progressbar)
        shadow.webChromeClient.onProgressChanged(engine, 40)
        // A progress of 40 goes straight to the bar and shows it.
        assertEquals(40, progress.progress)
        assertEquals(View.VISIBLE, progress.visibility)
        // A link on the page loads in the same view, which reports progress and the page's title.
        shadow.performSuccessfulPageLoadClientCallbacks()
        // Returning true means the app handles the link itself, by loading it into this same view.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(engine, "https://oss.partner.example/addol-privacy-2.html"))
        shadow.pushEntryToHistory("https://oss.partner.example/addol-privacy-2.html")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://oss.partner.example/addol-privacy-2.html", shadow.lastLoadedUrl)
        // Once the load finishes, the bar is hidden and the header shows the engine's page title.
        assertEquals(View.GONE, progress.visibility)
        assertEquals(engine.title, web.findViewById<TextView>(R.id.tv_web_title).text.toString())
        // Back walks the page's history first, then closes the page.
        web.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(web.isFinishing)
        web.findViewById<View>(R.id.iv_back).performClick()
        // After the single `goBack` the history holds one entry, so the second press finds nothing
        // to go back to and closes the page without starting anything.
        assertTrue(web.isFinishing)
        assertNull(next(web))
    }

    @Test
    fun aPageOpenedFromTheOpeningScreenGoesBackToMain() {
        val host = open(ProtocolActivity::class.java)
        // The `true` argument marks the page as opened from the opening screen, which makes back
        // go to `MainActivity` instead of only closing.
        WebViewActivity.open(host, Constant.COMMON_WEB_URL + "illustrate", true)
        val web = open(WebViewActivity::class.java, next(host))
        web.onBackPressed()
        opened(web, MainActivity::class.java)
        assertTrue(web.isFinishing)
        // Opened otherwise, back just closes it.
        val plain = page()
        plain.onBackPressed()
        assertTrue(plain.isFinishing)
        assertNull(next(plain))
    }

    @Test
    fun thePageOpensNativeScreens() {
        val web = page()
        val js = bridge(web)
        // These bridge calls need no argument, so `null` is passed; each one starts its native
        // screen, which `opened` takes off the queue before the next call.
        js.jumpToMyClient(null); opened(web, MyClientActivity::class.java)
        js.jumpToMyFund(null); opened(web, MyCapitalActivity::class.java)
        js.jumpToMyIntentUser(null); opened(web, MyIntentionUserActivity::class.java)
        js.jumpToReward(null); opened(web, MyRewardActivity::class.java)
        js.jumpToMain(null); opened(web, MainActivity::class.java)
        js.jumpToMessage(null); opened(web, MsgCenterActivity::class.java)
        js.jumpToService(null)
        // Customer service opens through the Unicorn SDK rather than as an activity, and its
        // source is tagged "WebView".
        assertEquals("WebView", Unicorn.getOpenedSourceForTest().sourceUrl)
        js.jumpToGoodDetail("""{"id":"20001"}"""); opened(web, GoodsDetailActivity::class.java, "goodsId" to "20001")
        js.jumpToOrderDetail("""{"orderId":"O3001"}"""); opened(web, OrderDetailActivity::class.java, "orderId" to "O3001")
        // The page's JSON `index` is passed on as an `Int` extra.
        js.jumpToOrder("""{"index":2}"""); opened(web, OrderCenterActivity::class.java, "index" to 2)
        js.jumpToDynamic("""{"id":"501"}"""); opened(web, DynamicActivity::class.java, "configId" to "501")
        js.jumpToBrandGood("""{"brandId":"301","title":"童装"}""")
        opened(web, BrandListActivity::class.java, "brandId" to "301", "title" to "童装")
        js.jumpToCategoryGood("""{"frontCategoryId":"401","title":"玩具"}""")
        // The page's `frontCategoryId` arrives as the `categoryIdOrList` extra.
        opened(web, GoodsListActivity::class.java, "categoryIdOrList" to "401", "title" to "玩具")
    }

    @Test
    fun openPageOpensTheCycleCardOrTheLinkedPage() {
        val web = page()
        val js = bridge(web)
        // `openPage` picks the screen from `type`: "48" a cycle card (number in `cardNo`), "4"
        // goods detail, "6" ranking, and "2" another web page with `param` as its url.
        js.openPage("""{"type":"48","param":"C0001"}"""); opened(web, ZunxiangDetailActivity::class.java, "cardNo" to "C0001")
        js.openPage("""{"type":"4","param":"20001"}"""); opened(web, GoodsDetailActivity::class.java, "goodsId" to "20001")
        js.openPage("""{"type":"6","param":"2"}"""); opened(web, GoodsRankingActivity::class.java)
        js.openPage("""{"type":"2","param":"https://frontapi.shop.example/h5/illustrate"}""")
        opened(web, WebViewActivity::class.java, "url" to "https://frontapi.shop.example/h5/illustrate")
    }

    @Test
    fun callsThePageGetWrongOpenNothingOrTheFirstTab() {
        val web = page()
        val js = bridge(web)
        // An order list index that is no number: the first tab.
        js.jumpToOrder("""{"index":"all"}"""); opened(web, OrderCenterActivity::class.java, "index" to 0)
        js.jumpToOrder(null); opened(web, OrderCenterActivity::class.java, "index" to 0)
        // Missing keys, a cycle card without its number, an unknown type, a link without its target.
        js.jumpToDynamic("{}")
        js.jumpToBrandGood("""{"brandId":"301"}""")
        js.openPage("""{"type":"48"}""")
        js.openPage("""{"type":"9","param":"1"}""")
        js.openPage("""{"type":"4"}""")
        js.openPage("not json")
        // None of the malformed calls since the second order-list call started anything, so the
        // queue is empty.
        assertNull(next(web))
    }

    @Test
    fun thePageReadsTheSignedInUser() {
        val login = open(PhoneLoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_phone).setText("13800000001")
        login.findViewById<View>(R.id.iv_agree_rules).performClick()
        // Taps with `performClick`, then waits for the verify screen's intent, because the code
        // request answers asynchronously.
        login.findViewById<View>(R.id.tv_get_code).performClick()
        var intent: Intent? = null
        waitFor { intent = next(login); intent != null }
        val verify = open(InputVerifyCodeActivity::class.java, intent)
        val input = verify.findViewById<VerificationCodeInputView>(R.id.v_verify)
        (0 until input.childCount).map { input.getChildAt(it) }.filterIsInstance<EditText>().first()
            .setText(backend.smsCode("13800000001"))
        // Waits until the verify screen has started its next screen, by which point the token has
        // been stored.
        waitFor { next(verify) != null }
        // The mine tab stores the user's profile as the backend answers it.
        Setting.userInfo = UserEntity().apply { userId = "10001"; mobile = "13800000001" }

        val web = page()
        val js = bridge(web)
        js.getToken(null)
        // Each getter answers by evaluating `kiddolEmit` with the getter's name and the value as
        // quoted strings; here the value is the stored token.
        assertEquals("javascript:kiddolEmit('getToken','${Setting.token}')", emitted(web))
        assertTrue(Setting.token.isNotEmpty())
        js.getUserId(null)
        assertEquals("javascript:kiddolEmit('getUserId','10001')", emitted(web))
        js.getUserPhone(null)
        assertEquals("javascript:kiddolEmit('getUserPhone','13800000001')", emitted(web))
        js.getVersion(null)
        assertEquals("javascript:kiddolEmit('getVersion','1.3.2')", emitted(web))
        js.getSystem(null)
        assertEquals("javascript:kiddolEmit('getSystem','android')", emitted(web))
    }

    @Test
    fun aSignedOutPageGetsNoToken() {
        val web = page()
        bridge(web).getToken(null)
        // With no one signed in, the token is empty and the page receives an empty string.
        assertEquals("javascript:kiddolEmit('getToken','')", emitted(web))
    }

    @Test
    fun aFileInputAsksThePermissionsThenPicksAnImage() {
        val web = page()
        val engine = engine(web)
        var chosen: List<Uri>? = null
        // Returning true means the app takes the request and will answer through the callback,
        // which here stores the URIs it is given.
        assertTrue(shadowOf(engine).webChromeClient.onShowFileChooser(engine, { chosen = it?.toList() }, accepting("image/*")))
        val asked = shadowOf(web).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Grants the permissions in the shadow application before reporting the result, so later
        // permission checks in the activity also pass.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        val pick = launched(web)!!
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        @Suppress("DEPRECATION")
        val picker = pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/7")))
        // A successful pick returns the picked URI to the page as a one-element list.
        assertEquals(listOf(Uri.parse("content://media/external/images/7")), chosen)
    }

    @Test
    fun aVideoInputOpensTheCameraAndACancelOrDenialAnswersThePage() {
        val web = page()
        val engine = engine(web)
        val chrome = shadowOf(engine).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        // Permissions refused: the page hears "nothing chosen", so its input works again.
        chrome.onShowFileChooser(engine, { answers.add(it?.toList()) }, accepting("video/*"))
        val asked = shadowOf(web).lastRequestedPermission
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        // A refusal answers the callback with `null`, and nothing is launched.
        assertEquals(listOf<List<Uri>?>(null), answers)
        assertNull(launched(web))
        // Granted: the camera records; the user backs out of it.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        chrome.onShowFileChooser(engine, { answers.add(it?.toList()) }, accepting("video/*"))
        shadowOf(Looper.getMainLooper()).idle()
        val camera = launched(web)!!
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.action)
        shadowOf(web).receiveResult(camera, Activity.RESULT_CANCELED, null)
        // Cancelling the camera also answers the page with `null`, so the page receives two null
        // answers in all.
        assertEquals(listOf<List<Uri>?>(null, null), answers)
    }

    @Test
    fun anAlipayLinkGoesToTheAlipayApp() {
        val pay = Constant.COMMON_WEB_URL + "pay?token=t&timeStamp=1"
        val web = page(pay)
        val engine = engine(web)
        val client = shadowOf(engine).webViewClient
        // An `alipays:` link is handled by the app: it starts a `VIEW` intent for the link and
        // leaves the pay page loaded.
        assertTrue(client.shouldOverrideUrlLoading(engine, "alipays://platformapi/startapp?appId=20000067"))
        val intent = next(web)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("alipays://platformapi/startapp?appId=20000067", intent.dataString)
        assertEquals(pay, shadowOf(engine).lastLoadedUrl)
    }

    @Test
    fun withoutAlipayThePageOffersToInstallIt() {
        val web = page(Constant.COMMON_WEB_URL + "pay?token=t&timeStamp=1")
        val engine = engine(web)
        // No app takes alipays: links; a browser takes https ones.
        val browser = ComponentName("com.android.browser", "com.android.browser.BrowserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // `alipays:` link cannot open and the app shows the install dialog instead.
        shadowOf(app).checkActivities(true)
        assertTrue(shadowOf(engine).webViewClient.shouldOverrideUrlLoading(engine, "alipays://platformapi/startapp"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(dialog).message.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's confirm button opens the Alipay download page, which the browser registered
        // above resolves.
        assertEquals("https://d.alipay.com", next(web)!!.dataString)
    }
}
