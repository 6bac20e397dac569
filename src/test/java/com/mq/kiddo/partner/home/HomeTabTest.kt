/*
 * Tests the home tab: the day-by-day recommendation pages, the banner, the unread badge, the
 * document entry and the dialog that asks for missing profile data. It also holds the top-level
 * helpers that DocumentTest uses. signIn logs in over plain HTTP and fills Setting, homeTab then
 * opens MainActivity and waits for the user's info, and started reads the next intent an activity
 * launched. rows forces a layout pass so a RecyclerView's item views exist before the test reads
 * or clicks them.
 */
package com.mq.kiddo.partner.home

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.document.activity.DocumentListActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.main.home.fragment.HomeFragment
import com.mq.kiddo.partner.ui.main.home.fragment.HomeRecommendFragment
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.TextFormat
import com.youth.banner.Banner
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signs in through the backend's SMS login and keeps the session in Setting as InputVerifyCodeViewModel does. */
internal fun AppTest.signIn(phone: String) {
    val http = OkHttpClient()
    // A blocking call on the test thread; use closes the response once its body has been read into
    // a JsonObject.
    fun post(path: String, body: String): JsonObject = http.newCall(
        Request.Builder().url(backend.url() + path).post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    // The code has to be requested first so the backend has one to hand back through smsCode for
    // the login call.
    post("api/user/verify/sendLoginVerifyCode", """{"mobile":"$phone"}""")
    val user = post("api/user/login/login", """{"phone":"$phone","captcha":"${backend.smsCode(phone)}"}""")["data"].asJsonObject
    Setting.token = user["accessToken"].asString
    Setting.name = user["username"].asString
    Setting.nickName = user["nick"].asString
    // A user counts as bound when the login returns a non-blank invitationCode.
    Setting.hasBind = user["invitationCode"].asString.isNotBlank()
    Setting.userId = user["userId"].asString
    Setting.gradeCode = user["gradeCode"].asString
}

/** MainActivity as the login opens it, on its home tab once the user's data is in. */
internal fun AppTest.homeTab(): Pair<MainActivity, HomeFragment> {
    val main = open(MainActivity::class.java)
    // single() fails if MainActivity ever holds no HomeFragment or more than one.
    val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    // Waits for both the request and the stored user id, since the screens opened afterwards read
    // Setting.userInfo.
    waitFor { backend.received("api/user/info/queryUserInfoById").isNotEmpty() && Setting.userInfo.userId.isNotEmpty() }
    return main to home
}

/** The item views a RecyclerView shows, after a layout pass. */
internal fun rows(list: RecyclerView): List<View> {
    // 1080 pixels wide exactly and at most 8000 tall: the RecyclerView only creates views for the
    // items that fit in this height.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 8000)
    // Only the item views attached after layout are returned, in on-screen order; items beyond the
    // 8000-pixel height are not included.
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The image views [id] under [root]. */
internal fun images(root: View, id: Int): List<ImageView> = when {
    root is ImageView && root.id == id -> listOf(root)
    // Searches the whole subtree depth-first, so nested lists such as goods rows inside a card are
    // included.
    root is ViewGroup -> (0 until root.childCount).flatMap { images(root.getChildAt(it), id) }
    else -> emptyList()
}

/** A picture loaded from a URL (Glide's bitmap; the app's own placeholder and error art are shapes). */
internal fun loaded(image: ImageView) = image.drawable is BitmapDrawable

/** The activity [from] started next, checked to be [cls]. */
internal fun AppTest.started(from: Activity, cls: Class<*>): Intent {
    var intent: Intent? = null
    // Polls next() until the activity has started something, as launches from click handlers may
    // arrive after the click returns.
    waitFor { intent = next(from); intent != null }
    assertNotNull("${from.javaClass.simpleName} opened nothing", intent)
    // Checks the launched class by its full name, so the wrong screen fails here rather than
    // later.
    assertEquals(cls.name, intent!!.component!!.className)
    return intent!!
}

@RunWith(RobolectricTestRunner::class)
class HomeTabTest : AppTest() {

    /**
     * Each pager page is told its day through the "DAY" argument: 0 is today, 1 tomorrow and 2 the
     * day after.
     */
    private fun page(home: HomeFragment, day: Int): HomeRecommendFragment =
        home.childFragmentManager.fragments.filterIsInstance<HomeRecommendFragment>().single { it.requireArguments().getInt("DAY") == day }

    private fun recommendList(page: HomeRecommendFragment) = page.requireView().findViewById<RecyclerView>(R.id.rv_home_recommend)

    /**
     * Collects every TextView's text under the view, depth-first; EditText counts too, being a
     * TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pullToRefresh(home: HomeFragment) {
        val refresh = home.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home)
        // The flag is set first because the screen's refresh handler clears it when the load ends,
        // which the tests then wait for.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun recommendationsOfEachDayOpenTheirPagesAndRefresh() {
        signIn("13800000070")
        val (main, home) = homeTab()
        val today = recommendList(page(home, 0))
        // Two requests, because the pager has loaded today's page and its neighbour, tomorrow's,
        // ahead of time.
        waitFor { (today.adapter?.itemCount ?: 0) == 2 && backend.received("api/recommendActivity/queryByDate").size == 2 }
        val sent = backend.received("api/recommendActivity/queryByDate").map { it["recommendDate"].asLong }.sorted()
        // The two dates sent must be one day apart (86,400,000 ms), give or take a minute, so that
        // a clock tick between the two requests does not fail the check.
        assertTrue(Math.abs(sent[1] - sent[0] - 86400000L) < 60000) // today and tomorrow
        val cards = rows(today)
        // the picture of a CMS recommendation, of a web one, then goods in the first row
        cards[0].findViewById<View>(R.id.iv_recommend).performClick()
        assertEquals("61", started(main, DynamicActivity::class.java).getStringExtra("configId"))
        cards[1].findViewById<View>(R.id.iv_recommend).performClick()
        assertEquals("https://h5.kiddol.example/winter", started(main, WebViewActivity::class.java).getStringExtra("url"))
        val goods = rows(cards[0].findViewById(R.id.rv_recommend_goods))
        assertEquals(listOf("有机高铁婴儿米粉", "￥79.00"), goods[0].let { listOf(texts(it.findViewById(R.id.tv_good_name))[0].trim(), texts(it.findViewById(R.id.tv_good_price))[0]) })
        // A web recommendation has no goods, so its goods list is hidden.
        assertEquals(View.GONE, cards[1].findViewById<View>(R.id.rv_recommend_goods).visibility)
        goods[1].performClick()
        assertEquals("1002", started(main, GoodsDetailActivity::class.java).getStringExtra("goodsId"))

        // tomorrow has one, the day after none: its empty layout
        val pager = home.requireView().findViewById<ViewPager>(R.id.vp_home)
        pager.currentItem = 1
        waitFor { (recommendList(page(home, 1)).adapter?.itemCount ?: 0) == 1 }
        assertEquals(1, recommendList(page(home, 1)).adapter!!.itemCount)
        pager.currentItem = 2
        // Moving to the third page starts its own query, the third one.
        waitFor { page(home, 2).isResumed && backend.received("api/recommendActivity/queryByDate").size == 3 }
        waitFor { texts(page(home, 2).requireView()).contains("今日暂无推荐") }
        assertTrue(texts(page(home, 2).requireView()).contains("今日暂无推荐"))

        // pull to refresh asks again and stops; with the server gone the page shows the failure layout
        pullToRefresh(home)
        // Refreshing re-queries only the current page, making four requests in all.
        waitFor { backend.received("api/recommendActivity/queryByDate").size == 4 }
        waitFor { !home.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home).isRefreshing }
        assertFalse(home.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home).isRefreshing)
        backend.stop()
        pullToRefresh(home)
        // With the backend stopped the query fails, and the page swaps its empty layout for the
        // failure layout.
        waitFor { texts(page(home, 2).requireView()).contains("暂无数据") }
        assertTrue(texts(page(home, 2).requireView()).contains("暂无数据"))
        assertFalse(home.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home).isRefreshing)
    }

    @Test
    fun picturesOfRecommendationsTheirGoodsAndBannersAreLoaded() {
        signIn("13800000070")
        val (_, home) = homeTab()
        val today = recommendList(page(home, 0))
        val banner = home.requireView().findViewById<Banner<*, *>>(R.id.banner_home)
        waitFor { (today.adapter?.itemCount ?: 0) == 2 && banner.visibility == View.VISIBLE }
        // both cards' pictures and goods thumbnails (laid out in full), and the banner shown
        val pictures = { rows(today); images(today, R.id.iv_recommend) + images(today, R.id.iv_src) + images(banner, R.id.iv_src) }
        waitFor { pictures().all { loaded(it) } }
        // All five pictures found, card pictures, goods thumbnails and banner images, are Glide
        // bitmaps, not placeholder shapes.
        assertEquals(5, pictures().count { loaded(it) })
    }

    @Test
    fun recommendationsOpenTheGoodsAndThePageTheyShow() {
        signIn("13800000070")
        val (main, home) = homeTab()
        val today = recommendList(page(home, 0))
        waitFor { (today.adapter?.itemCount ?: 0) == 2 }
        val card = rows(rows(today)[0].findViewById(R.id.rv_recommend_goods))[1]
        val shown = texts(card.findViewById(R.id.tv_good_name))[0].trim() to texts(card.findViewById(R.id.tv_good_price))[0]
        assertEquals("德国进口婴儿配方奶粉" to "￥199.00", shown)
        // This goods item is not on presale, so the presale tag stays hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_presale_status).visibility)
        card.performClick()
        val detail = open(GoodsDetailActivity::class.java, started(main, GoodsDetailActivity::class.java))
        waitFor { detail.mGoodsDetail != null }
        val goods = detail.mGoodsDetail!!
        // The detail screen's price is derived from memberPrice divided by 100 with two decimals:
        // 19900 gives ￥199.00, which must match the card.
        assertEquals(shown, texts(detail.findViewById(R.id.tv_name))[0].trim() to "￥" + TextFormat.formatDoubleTwoDecimal(goods.memberPrice / 100))
        // tomorrow's picture opens its CMS page, which lists the goods of its row
        home.requireView().findViewById<ViewPager>(R.id.vp_home).currentItem = 1
        val tomorrow = recommendList(page(home, 1))
        waitFor { (tomorrow.adapter?.itemCount ?: 0) == 1 }
        rows(tomorrow)[0].findViewById<View>(R.id.iv_recommend).performClick()
        val cms = open(DynamicActivity::class.java, started(main, DynamicActivity::class.java))
        val list = { cms.findViewById<RecyclerView>(R.id.recycler_dynamic).adapter as BaseQuickAdapter<*, *>? }
        waitFor { list()?.data?.isNotEmpty() == true }
        // The CMS page lists the goods of its row by id, in the order the backend sends them.
        assertEquals(listOf("1003", "1004"), list()!!.data.map { (it as com.mq.kiddo.partner.entity.GoodsEntity).id })
    }

    @Test
    fun bannerShowsTheHomeBannersAndFollowsTheirLinks() {
        signIn("13800000070")
        val (main, home) = homeTab()
        val banner = home.requireView().findViewById<Banner<*, *>>(R.id.banner_home)
        waitFor { banner.visibility == View.VISIBLE }
        // The home tab asks for banners of type "2".
        assertEquals("2", backend.lastBody("api/banner/queryBanner")!!["type"].asString)
        // realCount is the number of banners loaded, not counting any extra pages the looping
        // banner adds.
        assertEquals(2, banner.realCount)
        // The banner's ViewPager2 keeps its pages in an inner RecyclerView, its first child.
        val pages = rows(banner.viewPager2.getChildAt(0) as RecyclerView)
        // The page whose left edge is at 0 is the one on screen, which is the first banner;
        // looping pages sit to either side.
        pages.first { it.left == 0 }.performClick() // the first banner: a CMS page
        assertEquals("61", started(main, DynamicActivity::class.java).getStringExtra("configId"))
    }

    @Test
    fun unreadBadgeAndDocumentEntryOpenTheirScreens() {
        signIn("13800000070")
        val (main, home) = homeTab()
        val badge = home.requireView().findViewById<TextView>(R.id.tv_home_msg_num)
        waitFor { badge.visibility == View.VISIBLE }
        // The badge shows the unread message count the backend returns for this user.
        assertEquals("3", badge.text.toString())
        home.requireView().findViewById<View>(R.id.layout_home_msg).performClick()
        started(main, MsgCenterActivity::class.java)
        val documents = home.requireView().findViewById<View>(R.id.tv_home_document)
        waitFor { documents.visibility == View.VISIBLE }
        documents.performClick()
        started(main, DocumentListActivity::class.java)
        // no dialog for a user whose nickname and real name are filled in
        assertTrue(home.childFragmentManager.fragments.none { it is DialogFragment })
    }

    @Test
    fun improveInfoDialogChecksBothNamesAndSavesThem() {
        // The backend's user for this number has a nickname but no real name, so the home tab must
        // show the dialog.
        signIn("13800000001") // 麦麦妈妈: a nickname, no real name
        val (_, home) = homeTab()
        waitFor { home.childFragmentManager.findFragmentByTag("IMPROVE_INFO") != null }
        val dialog = home.childFragmentManager.findFragmentByTag("IMPROVE_INFO") as DialogFragment
        val view = dialog.requireView()
        assertEquals("手机号：13800000001", view.findViewById<TextView>(R.id.tv_improve_phone).text.toString())
        assertEquals("麦麦妈妈", view.findViewById<EditText>(R.id.edt_improve_nickname).text.toString())
        // A nickname of only spaces is rejected, so the check trims it before testing for empty.
        view.findViewById<EditText>(R.id.edt_improve_nickname).setText("  ")
        view.findViewById<View>(R.id.tv_improve_confirm).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        view.findViewById<EditText>(R.id.edt_improve_nickname).setText("麦妈")
        view.findViewById<View>(R.id.tv_improve_confirm).performClick()
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        // Neither failed check has sent anything; the save request goes out only once both names
        // pass.
        assertTrue(backend.received("api/user/info/modifyInfo").isEmpty())
        view.findViewById<EditText>(R.id.edt_improve_real_name).setText("李麦 ")
        // The trailing space is trimmed both in the request and in the stored user info.
        view.findViewById<View>(R.id.tv_improve_confirm).performClick()
        waitFor { !dialog.isAdded }
        assertFalse(dialog.isAdded)
        val body = backend.lastBody("api/user/info/modifyInfo")!!
        assertEquals("麦妈" to "李麦", body["nickName"].asString to body["realName"].asString)
        assertEquals("麦妈" to "李麦", Setting.userInfo.nickName to Setting.userInfo.realName)
    }

    @Test
    fun improveInfoAvatarIsUploadedToTheObjectStore() {
        signIn("13800000001")
        val (main, home) = homeTab()
        waitFor { home.childFragmentManager.findFragmentByTag("IMPROVE_INFO") != null }
        val dialog = home.childFragmentManager.findFragmentByTag("IMPROVE_INFO") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.img_improve_head).performClick()
        // The avatar tap fires a pick intent; the test answers it by hand with a small file from
        // the cache directory.
        val pick = next(main)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor { Setting.userInfo.headPicUrl.isNotEmpty() }
        val url = Setting.userInfo.headPicUrl
        // The stored URL points into the backend's object store under "kiddo/".
        assertTrue(url, url.startsWith(backend.url() + "kiddo/"))
        assertEquals(url, backend.lastBody("api/user/info/modifyInfo")!!["headPicUrl"].asString)
        // The object saved under the URL's last path segment holds exactly the picked file's
        // bytes.
        assertEquals(listOf<Byte>(1, 2, 3, 4), backend.`object`(url.substringAfterLast("/"))!!.toList())
        // Uploading the avatar saves it at once but leaves the dialog open for the names.
        assertTrue(dialog.isAdded)
    }
}
