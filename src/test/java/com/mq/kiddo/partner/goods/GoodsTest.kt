/*
 * Robolectric tests that drive the goods screens against the test backend from AppTest: goods
 * detail, SKU choice, sharing, the media viewer, brand and category lists, CMS pages, new
 * arrivals, ranking and themes. Before each test, signIn stores a session in Setting, and album
 * registers output streams for media-store rows so that picture saves have somewhere to write.
 * Screens are reached through launch. It runs the app's own open helper from a plain host activity
 * and then opens the intent that helper produced, so the extras the app builds are exercised too.
 * Each test polls with waitFor for asynchronous results, then checks view text, dialogs found by
 * fragment tag, the request bodies the backend received and the intents the screen started.
 */
package com.mq.kiddo.partner.goods

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.answers
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.expect
import com.mq.kiddo.partner.home.images
import com.mq.kiddo.partner.home.loaded
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.tapAgain
import com.mq.kiddo.partner.post
import com.mq.kiddo.partner.text
import com.mq.kiddo.partner.toast
import com.mq.kiddo.partner.ui.goods.activity.BrandListActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsListActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsNewlyActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsRankingActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsThemeActivity
import com.mq.kiddo.partner.ui.goods.adapter.BannerImageAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.BrandListViewModel
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.util.Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoodsTest : AppTest() {
    /**
     * This is a getter, so each access reads the application that Robolectric created for the
     * current test rather than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in 13800000001 through the backend and stores the session as the login screens do. */
    @Before
    fun signIn() {
        // A code must be requested before login, because the captcha sent next is read back from
        // what the backend holds for that number.
        post("api/user/verify/sendLoginVerifyCode", """{"mobile":"13800000001"}""")
        // The data object of the login reply supplies the token, user id, grade, nickname and
        // invitation code stored below.
        val me = post("api/user/login/login", """{"phone":"13800000001","captcha":"${backend.smsCode("13800000001")}"}""").getAsJsonObject("data")
        Setting.token = me["accessToken"].asString
        Setting.userId = me["userId"].asString
        Setting.gradeCode = me["gradeCode"].asString
        // hasBind is set without asking the backend, so the screens behave as they do for a bound
        // account.
        Setting.hasBind = true
        Setting.userInfo = UserEntity().apply {
            userId = me["userId"].asString; nickName = me["nick"].asString; invitationCode = me["invitationCode"].asString
        }
    }

    /** Runs the app's own [start] code and opens the screen it starts. */
    private fun <T : Activity> launch(cls: Class<T>, start: (Context) -> Unit): T {
        // A bare Activity serves as the Context handed to start, so whatever intent the app's
        // helper fires is recorded on it.
        val host = open(Activity::class.java)
        start(host)
        // The !! fails the test at once if start fired nothing. The assertion then checks that the
        // helper targets cls before that same intent, extras included, is used to open the screen.
        val intent = next(host)!!
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    /**
     * Waits until either the goods have loaded (mGoodsDetail is set) or the empty layout shows.
     * Found and unknown ids both return, and callers then assert which of the two happened.
     */
    private fun detail(id: String): GoodsDetailActivity {
        val screen = launch(GoodsDetailActivity::class.java) { GoodsDetailActivity.open(it, id) }
        waitFor { screen.mGoodsDetail != null || screen.findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
        return screen
    }

    /**
     * Text of the TextView with this id under v, as a String. It throws if no such view exists.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The nullable cast keeps the wait polling while the tag is still absent. The wait ends only
     * once the fragment has created its view, so callers can use requireView safely.
     */
    private fun dialog(a: FragmentActivity, tag: String): DialogFragment {
        waitFor { (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view != null }
        return a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out. This forces a pass 1080 px
     * wide with up to 4000 px of height. A position that does not fit in that height has no
     * holder, and the !! fails.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Waits until the quick adapter has data, then maps each item to its GoodsEntity id. A list
     * holding any other item type fails the cast.
     */
    private fun items(rv: RecyclerView): List<String> {
        waitFor { (rv.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true }
        return (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.mq.kiddo.partner.entity.GoodsEntity).id }
    }

    /**
     * Only the tests that save pictures to the album call this before opening their screen.
     */
    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The album: the rows inserted into the media store, each written through its own stream. */
    @Before
    fun album() = (0..9).forEach {
        // Each of the ten media row URIs gets a fresh in-memory stream, so a test can write up to
        // ten pictures. The bytes are never checked; only the insert count is.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(android.net.Uri.parse("content://media/external/images/media/$it")) { java.io.ByteArrayOutputStream() }
    }

    /**
     * Counts insert statements whose URI contains "images", meaning pictures saved to the album.
     * Tests poll it until it reaches the expected number.
     */
    private fun albumSaves() = shadowOf(app.contentResolver).insertStatements.count { it.uri.toString().contains("images") }

    @Test
    fun goodsDetailShowsTheGoods() {
        val screen = detail("1001")
        assertEquals("有机高铁婴儿米粉", text(screen, R.id.tv_name).trim())
        assertEquals("杭州保税一号仓", text(screen, R.id.tv_warehouse))
        assertEquals("正品保障|七天无理由", text(screen, R.id.tv_services))
        assertEquals("小鹿蓝蓝", text(screen, R.id.tv_brand))
        assertEquals("到手价¥89", text(screen, R.id.tv_discount_price_start))
        assertEquals("分享赚¥12", text(screen, R.id.tv_share_profile))
        assertEquals("请选择口味和段数", text(screen, R.id.tv_sku))
        // The video comes first in the media pager.
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.count) // the three and the "more" page
        val media = (pager.adapter as BannerImageAdapter).list // the video and the pictures: objects on the store
        // Every media URL must sit under the backend's object prefix and also resolve to a stored
        // object, so both wrong hosts and dangling links fail.
        assertTrue(media.toString(), media.all { it.startsWith(backend.url() + "kiddo/") && backend.`object`(it.substringAfter("kiddo/")) != null })
        assertTrue(screen.findViewById<View>(R.id.layout_warm).visibility == View.VISIBLE)
        // The last request bodies show that the detail page read the SIDIZE_SWITCH setting and
        // asked for the pre-heat remind status of goods 1001.
        assertEquals("SIDIZE_SWITCH", backend.lastBody("api/common/storage/getJsonObj")!!["key"].asString)
        assertEquals("1001", backend.lastBody("api/item/queryItemPreHotRemindStatus")!!["itemId"].asString)
        // Services, brand row.
        screen.findViewById<View>(R.id.layout_services).performClick()
        val services = dialog(screen, "SERVICES").requireView().findViewById<RecyclerView>(R.id.rv_services)
        assertEquals("品牌直供，假一赔十", text(services.row(0), R.id.tv_service_introduce))
        screen.findViewById<View>(R.id.layout_brand).performClick()
        // Tapping the brand row starts the brand list with the goods' brand id as its extra.
        val brand = expect(screen, BrandListActivity::class.java)
        assertEquals("201", brand.getStringExtra("brandId"))
        // Pull to refresh asks again; dragging past the last picture opens the category list once.
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The old adapter is kept so the wait below can tell when the refreshed goods have
        // replaced it. The listener is read from the layout's private mListener and called
        // directly, which stands in for a pull gesture.
        val before = pager.adapter
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { pager.adapter !== before }
        // Two queryItemById requests: the first load plus the refresh.
        assertEquals(2, backend.received("api/item/queryItemById").size)
        // The drag, as the pager reports it: on the last picture, half way past it, released.
        pager.setCurrentItem(2, false)
        // The private setScrollState and dispatchOnPageScrolled methods replay what a real drag
        // reports: dragging, then offset 0.5 (540 of 1080 px) past page 2, then settling on
        // release.
        val state = ViewPager::class.java.getDeclaredMethod("setScrollState", Int::class.java).apply { isAccessible = true }
        state.invoke(pager, ViewPager.SCROLL_STATE_DRAGGING)
        ViewPager::class.java.getDeclaredMethod("dispatchOnPageScrolled", Int::class.java, Float::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(pager, 2, 0.5f, 540)
        state.invoke(pager, ViewPager.SCROLL_STATE_SETTLING)
        val list = expect(screen, GoodsListActivity::class.java)
        assertEquals("11", list.getStringExtra("categoryIdOrList"))
        // No second intent may follow, so the single drag opened the category list exactly once.
        assertEquals(null, next(screen))
    }

    @Test
    fun anUnknownGoodsShowsExpired() {
        // There are no goods with id 9999, so detail returns through the empty-layout branch.
        val screen = detail("9999")
        assertEquals("商品过期不存在", text(screen, R.id.tv_empty_tip))
    }

    @Test
    fun grouponAndLimitTimeBlocksCountDownAndRefresh() {
        // 1002 is the groupon goods and 1003 the limit-time goods. Each is opened as its own
        // screen from its own host.
        val groupon = detail("1002")
        assertEquals(View.VISIBLE, groupon.findViewById<View>(R.id.layout_groupon).visibility)
        assertEquals("2人团", text(groupon, R.id.tv_groupon_title))
        assertEquals("距结束还剩", text(groupon, R.id.tv_groupon_type))
        assertEquals("进口税：预计12.5~30元", text(groupon, R.id.tv_import_fee))
        assertEquals("已选", text(groupon, R.id.tv_sku_title))
        val sale = detail("1003")
        assertEquals(View.VISIBLE, sale.findViewById<View>(R.id.layout_limit_time_buying).visibility)
        assertEquals("限时特价￥35起", text(sale, R.id.tv_limit_time_buying_price))
        assertEquals("距结束还剩", text(sale, R.id.tv_limit_time_buying_type))
        // When the sale's countdown ends, the page asks for the goods again.
        val asked = backend.received("api/item/queryItemById").size
        // Running an hour of delayed main-looper tasks lets the sale's countdown reach zero.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        waitFor { backend.received("api/item/queryItemById").size > asked }
        assertTrue(backend.received("api/item/queryItemById").size > asked)
    }

    @Test
    fun choosingASkuShowsItsPriceAndReportsBack() {
        val screen = detail("1001")
        // Tapping the SKU text opens the dialog tagged SKU.
        screen.findViewById<View>(R.id.tv_sku).performClick()
        val sku = dialog(screen, "SKU").requireView()
        val rows = sku.findViewById<RecyclerView>(R.id.recyclerView_sku)
        // tap lays out the given row and clicks the spec value whose text matches exactly. first
        // throws if no child has that text.
        fun tap(row: Int, value: String) {
            val values = rows.row(row).findViewById<ViewGroup>(R.id.layout_spec_values)
            (0 until values.childCount).map { values.getChildAt(it) as TextView }.first { it.text == value }.performClick()
        }
        tap(0, "原味")
        tap(1, "2段")
        // The picks 原味 and 2段 resolve to skuId 10012. Waiting for the request body and then for
        // the price text orders the checks after the asynchronous price reply.
        waitFor { backend.lastBody("api/item/querySkuPriceInfo")?.get("skuId")?.asString == "10012" }
        waitFor { text(sku, R.id.tv_discount_price).contains("99") }
        assertEquals("到手价¥99", text(sku, R.id.tv_discount_price))
        assertEquals("已选", text(screen, R.id.tv_sku_title))
        assertEquals("原味,2段", text(screen, R.id.tv_sku))
        // A sold-out combination is still reported back as chosen.
        tap(0, "南瓜")
        tap(1, "1段")
        assertEquals("南瓜,1段", text(screen, R.id.tv_sku))
    }

    @Test
    fun featuredGroupsOpenTheirGoods() {
        val screen = detail("1001")
        // Each row of the strip holds a nested rv_single list. row(0) lays that list out as well,
        // so its first cover can be clicked.
        val strip = screen.findViewById<RecyclerView>(R.id.rv_featured)
        waitFor { strip.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_featured).visibility)
        strip.row(0).findViewById<RecyclerView>(R.id.rv_single).row(0).findViewById<View>(R.id.iv_goods_cover).performClick()
        // The FEATURED dialog reuses the id rv_featured for its own list, so the list is looked up
        // under the dialog's view rather than the screen.
        val list = dialog(screen, "FEATURED").requireView().findViewById<RecyclerView>(R.id.rv_featured)
        // The group holds three goods, and clicking the second opens its detail with goodsId 1003.
        assertEquals(3, list.adapter!!.itemCount)
        list.row(1).findViewById<View>(R.id.iv_goods_cover).performClick()
        assertEquals("1003", expect(screen, GoodsDetailActivity::class.java).getStringExtra("goodsId"))
    }

    @Test
    fun saveAllSavesTheDetailPictures() {
        grantStorage()
        val screen = detail("1001")
        // The client is fetched through getWebViewClient by reflection. Its onLoadResource is then
        // fed three URLs, as the page would report them while loading.
        val web = screen.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView_goods_detail)
        // The page loads its two pictures, as the web view reports them.
        val client = web.javaClass.getMethod("getWebViewClient").invoke(web) as com.tencent.smtt.sdk.WebViewClient
        listOf("1001-1.png", "1001-2.png", "style.css").forEach { client.onLoadResource(web, backend.url() + "kiddo/goods/" + it) }
        // Only the two .png loads count as detail pictures; style.css is ignored.
        assertEquals(2, screen.mDetailImgs.size)
        screen.findViewById<View>(R.id.tv_save_all).performClick()
        // Save all writes both pictures, and each becomes one media insert.
        waitFor { albumSaves() == 2 }
        assertEquals(2, albumSaves())
        // The success toast is checked only after both inserts are seen.
        toast("保存图片到相册成功")
    }

    @Test
    fun sharingShowsThePosterAndCopiesTheLink() {
        grantStorage()
        val screen = detail("1001")
        screen.findViewById<View>(R.id.iv_share).performClick()
        val poster = dialog(screen, "SHARE").requireView()
        // The QR code id and the short-link page path share the prefix 1001_1_KD10001. The QR code
        // id adds one more segment.
        assertEquals("1001_1_KD10001_10001", backend.lastBody("api/share/getShareQRCode")!!["id"].asString)
        assertEquals("pagesA/detail/index?id=1001_1_KD10001", backend.lastBody("api/portal/user/wechat/generateShortLink")!!["pageUrl"].asString)
        assertEquals("有机高铁婴儿米粉", text(poster, R.id.tv_name))
        assertEquals("麦麦妈妈向您推荐", text(poster, R.id.tv_intro))
        assertNotNull(poster.findViewById<ImageView>(R.id.iv_qrcode).drawable)
        // The link tap puts text on the clipboard that begins with the goods name followed by a #
        // separator.
        poster.findViewById<View>(R.id.tv_link).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith("有机高铁婴儿米粉#小程序://看朵/"))
        // Under Robolectric the messaging app is not installed, so the friend-share tap shows the
        // not-installed toast instead of sharing.
        poster.findViewById<View>(R.id.tv_wx_friend_share).performClick()
        toast("您尚未安装微信")
        // Saving the poster writes exactly one picture to the album.
        poster.findViewById<View>(R.id.tv_save_poster).performClick()
        waitFor { albumSaves() == 1 }
        assertEquals(1, albumSaves())
    }

    @Test
    fun theMediaViewerPagesAndSavesAPicture() {
        grantStorage()
        val screen = detail("1001")
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        // The pager has no children until it is measured and laid out. Clicking child 1 is
        // expected to open the viewer on the second of three pictures.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1080)
        pager.getChildAt(1).performClick()
        // expect yields the viewer's intent, which is then opened for real so that the viewer's
        // own views can be driven.
        val viewer = open(GoodsBannerDetailActivity::class.java, expect(screen, GoodsBannerDetailActivity::class.java))
        assertEquals("2/3", text(viewer, R.id.tv_title))
        val root = viewer.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // The id image can repeat across the viewer's pages, so the tree is walked and the first
        // match is taken.
        val image = root.findViewsById(R.id.image).first()
        // The long press opens SAVE_PIC, and its save button writes one picture.
        image.performLongClick()
        dialog(viewer, "SAVE_PIC").requireView().findViewById<View>(R.id.tv_save_pic).performClick()
        waitFor { albumSaves() == 1 }
        assertEquals(1, albumSaves())
    }

    /**
     * Depth-first search that returns every view carrying id, in tree order. Once a view matches,
     * its children are not searched.
     */
    private fun View.findViewsById(id: Int): List<View> =
        if (this.id == id) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findViewsById(id) } } ?: emptyList()

    @Test
    fun brandGoodsSortAndShareTheBrand() {
        grantStorage()
        val screen = launch(BrandListActivity::class.java) { BrandListActivity.open(it, "201", "") }
        // The title is replaced by the brand name only once the brand has loaded, so the wait is
        // for that text.
        waitFor { text(screen, R.id.tv_title) == "小鹿蓝蓝" }
        assertEquals("小鹿蓝蓝", text(screen, R.id.tv_title))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_brand)
        assertEquals(listOf("1001", "1003"), items(rv))
        // The price tab sorts high to low first, then (a tap later, once that answer shows) low to high.
        val answers = answers(ViewModelProvider(screen)[BrandListViewModel::class.java].goodsResult)
        screen.findViewById<View>(R.id.tv_price).performClick()
        waitFor { answers() == 2 }
        // The first price tap asks for a descending sort.
        assertEquals("true", backend.lastBody("api/item/queryItemPage")!!.getAsJsonArray("sortDTOS")[0].asJsonObject["isDesc"].asString)
        // Idling two seconds moves the clock past the earlier tap, so the next tap on the price
        // tab is not swallowed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        tapAgain(screen.findViewById(R.id.tv_price)) // the last tap 1.5 s back
        // The second tap sorts ascending, so 1003 now comes before 1001.
        waitFor { items(rv) == listOf("1003", "1001") }
        assertEquals(listOf("1003", "1001"), items(rv))
        screen.findViewById<View>(R.id.img_share).performClick()
        waitFor { backend.lastBody("api/share/getShareQRCode") != null }
        // Brand sharing sends id 201_KD10001 with type 2, and the BRAND dialog then shows a QR
        // image.
        assertEquals("201_KD10001", backend.lastBody("api/share/getShareQRCode")!!["id"].asString)
        assertEquals("2", backend.lastBody("api/share/getShareQRCode")!!["type"].asString)
        assertNotNull(dialog(screen, "BRAND").requireView().findViewById<ImageView>(R.id.iv_qrcode).drawable)
    }

    @Test
    fun categoryGoodsKeepTheirCategoriesOnEveryPage() {
        // Category 12 opens with the name passed here as the title.
        val screen = launch(GoodsListActivity::class.java) { GoodsListActivity.open(it, "12", "童装") }
        val rv = screen.findViewById<RecyclerView>(R.id.rv_goods)
        assertEquals(listOf("1003", "1004"), items(rv))
        // The time sort reverses the first page to 1004, 1003.
        screen.findViewById<View>(R.id.tv_time).performClick()
        waitFor { items(rv) == listOf("1004", "1003") }
        assertEquals(listOf("1004", "1003"), items(rv))
        // The next page asks for the same categories.
        val module = (rv.adapter as BaseQuickAdapter<*, *>).loadMoreModule
        (module.javaClass.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }.get(module)
                as com.chad.library.adapter.base.listener.OnLoadMoreListener).onLoadMore()
        // The load-more listener, read from the module's private field, asks for page 2. The three
        // queryItemPage requests are the first load, the time sort and this page. The page-2 body
        // must still carry category 12 in categoryIdOrList, with an empty categoryId.
        waitFor { backend.received("api/item/queryItemPage").size == 3 }
        val more = backend.lastBody("api/item/queryItemPage")!!
        assertEquals(2, more["currentPage"].asInt)
        assertEquals("12", more.getAsJsonArray("categoryIdOrList")[0].asString)
        assertEquals("", more["categoryId"].asString)
    }

    @Test
    fun anUnknownBrandAndAnEmptyCategoryShowTheEmptyList() {
        // Brand 299 is unknown. The title keeps its default, and the empty view is checked only
        // after the page query has gone out.
        val brand = launch(BrandListActivity::class.java) { BrandListActivity.open(it, "299", "") }
        waitFor { backend.received("api/item/queryItemPage").isNotEmpty() && brand.findViewById<View>(R.id.cc_empty_goods).visibility == View.VISIBLE }
        assertEquals("品牌列表", text(brand, R.id.tv_title))
        assertEquals(View.VISIBLE, brand.findViewById<View>(R.id.cc_empty_goods).visibility)
        // Category 99 has no goods; the title is the name passed to open.
        val list = launch(GoodsListActivity::class.java) { GoodsListActivity.open(it, "99", "玩具") }
        waitFor { list.findViewById<View>(R.id.cc_empty_goods).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.cc_empty_goods).visibility)
        assertEquals("玩具", text(list, R.id.tv_title))
    }

    @Test
    fun aCmsPageBuildsItsComponentsAndFollowsTheirLinks() {
        // CMS config 61 builds its page from components. The goods list at the bottom shows four
        // goods.
        val screen = launch(DynamicActivity::class.java) { DynamicActivity.open(it, "61") }
        val rv = screen.findViewById<RecyclerView>(R.id.recycler_dynamic)
        waitFor { rv.adapter != null }
        assertEquals(listOf("1001", "1002", "1003", "1004"), items(rv))
        // The page reads its stored layout under the key 61-9.
        assertEquals("61-9", backend.lastBody("api/common/storage/getJsonObj")!!["key"].asString)
        // Among the page queries, the one with two categories belongs to the goods list component,
        // which asks for 20 goods per page.
        val last = backend.received("api/item/queryItemPage").first { it.getAsJsonArray("categoryIdOrList").size() == 2 }
        assertEquals(20, last["pageSize"].asInt)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // let discards headerLayoutCount, so the assertion counts the children of the header
        // layout: eight components.
        assertEquals(8, adapter.headerLayoutCount.let { adapter.headerLayout!!.childCount })
        // The scrolling product strip lists its chosen goods.
        assertEquals(listOf("1001", "1002"), items(adapter.headerLayout!!.getChildAt(2) as RecyclerView))
        // The marketing images: a web link and the theme activities.
        val marketing = adapter.headerLayout!!.getChildAt(5) as ViewGroup
        // The first marketing image opens a web page with its link as the url extra. The second
        // opens the theme activities.
        marketing.getChildAt(0).performClick()
        assertEquals("https://m.kiddol.example/summer", expect(screen, WebViewActivity::class.java).getStringExtra("url"))
        marketing.getChildAt(1).performClick()
        expect(screen, GoodsThemeActivity::class.java)
    }

    @Test
    fun aCmsPageShowsItsPicturesAndTheNamesAndPricesOfItsGoods() {
        val screen = launch(DynamicActivity::class.java) { DynamicActivity.open(it, "61") }
        val rv = screen.findViewById<RecyclerView>(R.id.recycler_dynamic)
        waitFor { rv.adapter != null }
        val header = (rv.adapter as BaseQuickAdapter<*, *>).headerLayout!!
        // banner, navigation icons, hot image, magazine, video cover, clock face, and the marketing images
        val pictures = { listOf(R.id.iv_src, R.id.iv_menu_icon, R.id.iv_hot, R.id.iv_flip_pager, R.id.iv_preview, R.id.iv_clock).flatMap { images(header, it) } +
            images(header.getChildAt(5), View.NO_ID) }
        // Pictures load asynchronously, so the test polls until at least nine image views exist
        // and all have loaded. The marketing group is searched with NO_ID because its images carry
        // no id.
        waitFor { pictures().size >= 9 && pictures().all { loaded(it) } }
        assertTrue(pictures().size >= 9 && pictures().all { loaded(it) })
        // The first row of the product strip shows the goods name and its sale price.
        val strip = (header.getChildAt(2) as RecyclerView).row(0)
        assertEquals("有机高铁婴儿米粉" to "￥79", text(strip, R.id.tv_goods_title).trim() to text(strip, R.id.tv_price_saled))
    }

    @Test
    fun aCmsPageWithNoComponentsShowsAnEmptyList() {
        // Config 63 has no components, so once the adapter is set its data stays empty.
        val screen = launch(DynamicActivity::class.java) { DynamicActivity.open(it, "63") }
        val rv = screen.findViewById<RecyclerView>(R.id.recycler_dynamic)
        waitFor { rv.adapter != null }
        assertTrue((rv.adapter as BaseQuickAdapter<*, *>).data.isEmpty())
    }

    @Test
    fun anUnknownCmsPageSaysSo() {
        // Config 999 does not exist; only the toast is checked.
        launch(DynamicActivity::class.java) { DynamicActivity.open(it, "999") }
        toast("页面不存在")
    }

    @Test
    fun newArrivalsShowTodayAndThisWeek() {
        // No open helper is used here. A plain intent is started from the host, and launch still
        // checks where it leads.
        val screen = launch(GoodsNewlyActivity::class.java) { it.startActivity(Intent(it, GoodsNewlyActivity::class.java)) }
        // Two pool-page queries, one per tab, plus a banner query with type 3.
        waitFor { backend.received("api/itemNewPool/queryItemNewPoolPage").size == 2 && backend.received("api/banner/queryBanner").isNotEmpty() }
        assertEquals("3", backend.lastBody("api/banner/queryBanner")!!["type"].asString)
        val pager = screen.findViewById<ViewPager>(R.id.vp_newly)
        assertEquals(2, pager.adapter!!.count)
        assertEquals("今日新品", pager.adapter!!.getPageTitle(0))
        assertEquals(listOf("1004", "1003"), items(page(pager, 0).findViewById(R.id.rv_goods)))
    }

    /** The view of the pager's tab [i], as the pager builds it. */
    private fun page(pager: ViewPager, i: Int): View {
        // If tab i's fragment has not been created yet, instantiateItem plus finishUpdate commits
        // it. The method then waits for the fragment's view.
        val adapter = pager.adapter as com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
        if (adapter.getPage(i) == null) { adapter.instantiateItem(pager, i); adapter.finishUpdate(pager) }
        waitFor { adapter.getPage(i)?.view != null }
        return adapter.getPage(i).requireView()
    }

    @Test
    fun salesRankingHasATabPerCategory() {
        val screen = launch(GoodsRankingActivity::class.java) { it.startActivity(Intent(it, GoodsRankingActivity::class.java)) }
        val pager = screen.findViewById<ViewPager>(R.id.vp_ranking)
        // The tabs arrive from the backend, so the test waits for three of them and for the banner
        // query of type 4.
        waitFor { pager.adapter?.count == 3 && backend.received("api/banner/queryBanner").isNotEmpty() }
        assertEquals(listOf("总榜", "奶粉辅食榜", "童装童鞋榜"), (0 until 3).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals("4", backend.lastBody("api/banner/queryBanner")!!["type"].asString)
        // The overall tab lists the goods in ranking order.
        assertEquals(listOf("1002", "1001", "1003", "1004"), items(page(pager, 0).findViewById(R.id.rv_goods)))
    }

    @Test
    fun themeActivitiesFollowTheirLinks() {
        val screen = launch(GoodsThemeActivity::class.java) { it.startActivity(Intent(it, GoodsThemeActivity::class.java)) }
        val rv = screen.findViewById<RecyclerView>(R.id.rv_theme)
        // At least two themes are needed. Row 0 links to CMS config 61, and row 1 links to goods
        // 1002.
        waitFor { (rv.adapter?.itemCount ?: 0) >= 2 }
        rv.row(0).performClick()
        assertEquals("61", expect(screen, DynamicActivity::class.java).getStringExtra("configId"))
        rv.row(1).performClick()
        assertEquals("1002", expect(screen, GoodsDetailActivity::class.java).getStringExtra("goodsId"))
    }
}
