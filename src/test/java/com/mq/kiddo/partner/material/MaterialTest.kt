/*
 * Drives the material tab under Robolectric against the test backend. It covers the group tabs and
 * their feeds, image and goods chips, video autoplay, favouring, search, the favourites list, and
 * the share dialog that saves to the album or sends to WeChat. Most tests go through
 * materialTab(), which signs in by the SMS flow and waits for the pager. They then use feed(),
 * which picks the visible group page once its adapter holds posts. The search and favourites
 * screens are also opened directly. Screens started by taps are taken one at a time from the
 * application's started-activity queue through started().
 */
package com.mq.kiddo.partner.material

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.AudioManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.post
import com.mq.kiddo.partner.toast
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.login.viewmodel.InputVerifyCodeViewModel
import com.mq.kiddo.partner.ui.main.material.MaterialAdapter
import com.mq.kiddo.partner.ui.main.material.MaterialFavorActivity
import com.mq.kiddo.partner.ui.main.material.MaterialFragment
import com.mq.kiddo.partner.ui.main.material.MaterialSearchActivity
import com.mq.kiddo.partner.ui.main.material.MaterialShareDialog
import com.mq.kiddo.partner.ui.main.material.MaterialTypeFragment
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.widget.GSYCoverVideo
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MaterialTest : AppTest() {
    /**
     * A getter, so it always returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** On a phone an exception that nothing catches on the main thread ends the app; here it ends the test. */
    @Before
    fun crashesEndTheTest() = Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }

    /**
     * Clears the rethrowing handler, so the thread's default handling applies again after this
     * test.
     */
    @After
    fun crashesAsBefore() { Thread.currentThread().uncaughtExceptionHandler = null }

    /** Signs in as the app does after an SMS login (user 10001, who favours article 5003). */
    private fun signIn(phone: String = "13800000001") {
        // Drives the login view model directly rather than through the login screens.
        val login = InputVerifyCodeViewModel()
        login.getLoginVerifyCode(phone, "86") {}
        // Waits until the backend has issued a code for this phone, and then logs in with that
        // code.
        waitFor { backend.smsCode(phone) != null }
        login.phoneLogin(LoginRequestBody(phone = phone, captcha = backend.smsCode(phone)!!, deviceType = "1", loginType = "2")) {}
        // Sign-in counts as done once Setting holds a token.
        waitFor { Setting.token.isNotEmpty() }
    }

    /** Signed in, the main screen, the material tab chosen and its group tabs built. */
    private fun materialTab(): MaterialFragment {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.rb_material).performClick()
        var tab: MaterialFragment? = null
        waitFor {
            // The fragment may not exist yet, so it is looked up again on each poll.
            tab = main.supportFragmentManager.fragments.filterIsInstance<MaterialFragment>().firstOrNull()
            // The group tabs are built once the pager has an adapter.
            tab?.view?.findViewById<ViewPager>(R.id.vp_material)?.adapter != null
        }
        return tab!!
    }

    /** The feed page of group tab [page], once its posts arrived. */
    private fun feed(tab: MaterialFragment, page: Int): MaterialTypeFragment {
        tab.requireView().findViewById<ViewPager>(R.id.vp_material).currentItem = page
        var shown: MaterialTypeFragment? = null
        waitFor {
            // The pager also builds the pages beside the current one, so userVisibleHint picks the
            // page on screen.
            shown = tab.childFragmentManager.fragments.filterIsInstance<MaterialTypeFragment>().firstOrNull { it.userVisibleHint }
            // Posts have arrived once the adapter's data is not empty.
            shown?.mAdapter?.data?.isNotEmpty() == true
        }
        return shown!!
    }

    private fun list(screen: Fragment) = screen.requireView().findViewById<RecyclerView>(R.id.rv_material)

    /**
     * Ids come from the adapter's data in order, including rows that are not laid out.
     */
    private fun ids(rv: RecyclerView) = (rv.adapter as MaterialAdapter).data.map { it.id }

    /** The row of the post at [position], scrolled into view. */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        // A view holder exists only after the scroll has been laid out, so this waits for it.
        waitFor { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Gathers every TextView's text depth first through nested groups; views of other kinds add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Builds the address of a stored object on the test backend, under the kiddo/ prefix.
     */
    private fun url(key: String) = backend.url() + "kiddo/" + key

    /** The next screen the app started. */
    private fun started(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the queue, so each call returns the next
        // screen started.
        waitFor { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Pulls the list down as the user does to refresh it. */
    private fun pullToRefresh(refresh: SwipeRefreshLayout) {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh as the gesture would;
        // the spinner itself is not driven.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Taps the share button of a row; its dialog, once it shows. */
    private fun shareDialog(screen: Fragment, rv: RecyclerView, position: Int): MaterialShareDialog {
        row(rv, position).findViewById<View>(R.id.iv_share).performClick()
        var dialog: MaterialShareDialog? = null
        // The dialog is looked up under the "DIALOG" tag in the screen's child fragment manager,
        // and counts as shown once it has a view.
        waitFor { dialog = screen.childFragmentManager.findFragmentByTag("DIALOG") as MaterialShareDialog?; dialog?.view != null }
        return dialog!!
    }

    /** WeChat on the phone, as its SDK recognises it (the signature is the one the SDK checks). */
    private fun installWechat() {
        // The SDK's installed check looks for this package and compares the signature below, so
        // the package name and certificate must both match.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
            signatures = arrayOf(Signature(WECHAT_CERT))
        })
    }

    /** What the app sent WeChat: the request its SDK put in the intent to WeChat's entry activity. */
    private fun sentToWechat(): SendMessageToWX.Req {
        val intent = started()
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        // fromBundle rebuilds, from the intent's extras, the request the SDK packed into them.
        return SendMessageToWX.Req().apply { fromBundle(intent.extras) }
    }

    @Test
    fun theMaterialTabShowsEachGroupsPostsWithTheirImagesAndGoods() {
        val tab = materialTab()
        val strip = tab.requireView().findViewById<SmartTabLayout>(R.id.tab_material)
        // The first tab is the whole feed, followed by three groups.
        assertEquals(listOf("全部", "新品推荐", "爆款种草", "育儿知识"), (0 until 4).map { (strip.getTabAt(it) as TextView).text.toString() })
        val all = feed(tab, 0)
        val rv = list(all)
        assertEquals(listOf("5001", "5002", "5003", "5004", "5005"), ids(rv))
        // Five posts of a 20-post page: there is nothing more to load.
        assertEquals(LoadMoreStatus.End, all.mAdapter!!.loadMoreModule.loadMoreStatus)

        val single = row(rv, 0)
        assertEquals("麦麦官方素材", single.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("2025年12月14日", single.findViewById<TextView>(R.id.tv_time).text.toString())
        assertTrue(texts(single.findViewById(R.id.ex_content)).contains("宝宝辅食上新，有机高铁米粉细腻好冲，一勺就化开，妈妈们冲！"))
        // A post with one image shows it in a single view and hides the grid.
        assertEquals(View.VISIBLE, single.findViewById<View>(R.id.iv_content).visibility)
        assertEquals(View.GONE, single.findViewById<View>(R.id.rv_content).visibility)
        assertTrue(texts(single.findViewById(R.id.tv_goods)).containsAll(listOf("有机高铁婴儿米粉", "￥79")))
        single.findViewById<View>(R.id.iv_content).performClick()
        val viewer = started()
        assertEquals(GoodsBannerDetailActivity::class.java.name, viewer.component!!.className)
        // The viewer gets the list of image addresses under "DATA" and the tapped index under
        // "POSITION", here 0 for a single image.
        assertEquals(arrayListOf(url("material/5001-1.png")), viewer.getStringArrayListExtra("DATA"))
        assertEquals(0, viewer.getIntExtra("POSITION", -1))

        // Three images in a grid; the second one opens the viewer at it.
        val grid = row(rv, 1).findViewById<RecyclerView>(R.id.rv_content)
        waitFor { grid.childCount == 3 }
        grid.getChildAt(1).findViewById<View>(R.id.iv_material).performClick()
        val second = started()
        // Tapping the second of three tiles passes all three addresses with POSITION 1.
        assertEquals((1..3).map { url("material/5002-$it.png") }, second.getStringArrayListExtra("DATA"))
        assertEquals(1, second.getIntExtra("POSITION", -1))
        val goods = row(rv, 1).findViewById<RecyclerView>(R.id.tv_goods)
        waitFor { goods.childCount == 2 }
        goods.getChildAt(1).findViewById<View>(R.id.layout_goods).performClick()
        val detail = started()
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        // The second goods chip of post 5002 opens goods 1004.
        assertEquals("1004", detail.getStringExtra("goodsId"))
        // the goods it opens has the chip's name and price
        val opened = open(GoodsDetailActivity::class.java, detail)
        waitFor { opened.mGoodsDetail != null }
        // memberPrice is divided by 100 and formatted with at most two decimals. For example,
        // 11900 gives 119, which is matched against the chip's ￥119.
        assertEquals(listOf("宝宝软底学步鞋", "￥119"), listOf(texts(opened.findViewById(R.id.tv_name))[0].trim(), "￥" + TextFormat.formatDoubleMaxTwoDecimal(opened.mGoodsDetail!!.memberPrice / 100)))
        assertTrue(texts(goods.getChildAt(1)).containsAll(listOf("宝宝软底学步鞋", "￥119")))

        // A group tab lists that group's posts only; a pull reloads its first page.
        val group = feed(tab, 2)
        assertEquals(listOf("5002", "5003", "5004"), ids(list(group)))
        // Requests made before the pull are counted, so that only later ones are looked at.
        val before = backend.received("api/article/queryArticlePage").size
        pullToRefresh(group.requireView().findViewById(R.id.refresh_material))
        // Group page 2 sends groupId "2", which keeps apart the requests of any other page.
        val refreshed = { backend.received("api/article/queryArticlePage").drop(before).filter { it.get("groupId").asString == "2" } }
        waitFor { refreshed().isNotEmpty() }
        // A pull asks again for page 1 only.
        assertEquals(1, refreshed().single().get("currentPage").asInt)
    }

    @Test
    fun aVideoPostPlaysMutedWhenScrollingStopsAndGoesFullScreenOnTap() {
        val tab = materialTab()
        val rv = list(feed(tab, 0))
        // The page beside it is built with it and loads its own posts; half a second after its posts
        // came, each page looks for a video to play. Once both have, the user scrolls.
        waitFor { tab.childFragmentManager.fragments.filterIsInstance<MaterialTypeFragment>().count { it.mAdapter?.data?.isNotEmpty() == true } == 2 }
        // Moves the main clock past the half-second delay after which each page looks for a video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        rv.smoothScrollToPosition(2)
        // One second of clock lets the smooth scroll run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Waits for the scroll to settle and for the player to choose a row.
        waitFor { rv.scrollState == RecyclerView.SCROLL_STATE_IDLE && GSYVideoManager.instance().playPosition >= 0 }
        val video = row(rv, 2).findViewById<GSYCoverVideo>(R.id.vd_content)
        assertEquals(View.VISIBLE, video.visibility)
        // The third post, at position 2, is the one playing.
        assertEquals(2, GSYVideoManager.instance().playPosition)
        assertTrue(video.isInPlayingState)
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Autoplay in the list plays with the music stream muted.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))

        video.findViewById<FrameLayout>(R.id.surface_container).performClick()
        assertTrue(video.isIfCurrentIsFullscreen)
        // Going full screen by a tap on the surface unmutes the stream.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun theHeartFavoursAPostAndTakesTheFavourBack() {
        val rv = list(feed(materialTab(), 0))
        // Post 5003, at position 2, is already favoured by the signed-in user.
        assertTrue(row(rv, 2).findViewById<View>(R.id.iv_favor).isSelected) // favoured before
        val heart = row(rv, 0).findViewById<View>(R.id.iv_favor)
        assertFalse(heart.isSelected)
        heart.performClick()
        // The row is fetched again on each poll, because the list may rebind it once the request
        // answers.
        waitFor { row(rv, 0).findViewById<View>(R.id.iv_favor).isSelected }
        assertEquals("5001", backend.lastBody("api/article/favor")!!.get("id").asString)
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast())

        row(rv, 0).findViewById<View>(R.id.iv_favor).performClick()
        waitFor { !row(rv, 0).findViewById<View>(R.id.iv_favor).isSelected }
        // A second tap sends cancelFavor for the same id.
        assertEquals("5001", backend.lastBody("api/article/cancelFavor")!!.get("id").asString)
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchListsThePostsWhoseTextMatchesAndSaysSoWhenNoneDoes() {
        val tab = materialTab()
        tab.requireView().findViewById<View>(R.id.layout_search).performClick()
        val search = open(MaterialSearchActivity::class.java, started())
        val box = search.findViewById<EditText>(R.id.edt_search)
        val rv = search.findViewById<RecyclerView>(R.id.rv_material)

        box.setText("宝宝")
        // The query runs on the search action, not on a text change.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { ids(rv).isNotEmpty() }
        assertEquals(listOf("5001", "5002", "5005"), ids(rv))
        // The search text goes to the backend as articleContent.
        assertEquals("宝宝", backend.lastBody("api/article/queryArticlePage")!!.get("articleContent").asString)

        box.setText("奶粉")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { ids(rv).isEmpty() }
        // No match shows 暂无素材 inside the list, as its only text.
        waitFor { texts(rv).contains("暂无素材") }
        assertEquals(listOf("暂无素材"), texts(rv))
    }

    @Test
    fun aSearchAfterScrollingALongerResultShowsTheNewResults() {
        signIn()
        val search = open(MaterialSearchActivity::class.java) // the intent MaterialSearchActivity.open builds
        val box = search.findViewById<EditText>(R.id.edt_search)
        val rv = search.findViewById<RecyclerView>(R.id.rv_material)
        // An empty search lists all five posts.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { ids(rv).size == 5 }
        // Scrolls to the fifth row before the narrower search.
        row(rv, 4)
        box.setText("宝")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        showsAfterScrolling(rv, listOf("5001", "5002", "5005"))
    }

    @Test
    fun favouritesRefreshedAfterWithdrawalsElsewhereShowWhatIsLeft() {
        signIn()
        // Favours four posts through the backend; with 5003 already favoured, that makes five.
        listOf("5001", "5002", "5004", "5005").forEach { post("api/article/favor", """{"id":"$it"}""") }
        val favourites = open(MaterialFavorActivity::class.java) // the intent MaterialFavorActivity.open builds
        val rv = favourites.findViewById<RecyclerView>(R.id.rv_material)
        waitFor { ids(rv).size == 5 }
        row(rv, 4)
        // Withdraws two favours outside the screen, so only the pull shows the change.
        listOf("5002", "5003").forEach { post("api/article/cancelFavor", """{"id":"$it"}""") }
        pullToRefresh(favourites.findViewById(R.id.refresh_material))
        // Three favourites remain: 5001, 5004 and 5005.
        showsAfterScrolling(rv, listOf("5001", "5004", "5005"))
    }

    /**
     * The list [rv], scrolled to its fifth row before, shows the posts [expected] of its new answer, down
     * to the last (5005), once its video state's refresh after the layout has run.
     */
    private fun showsAfterScrolling(rv: RecyclerView, expected: List<String>) {
        // Waits for the new answer's size, then gives the main clock a second so that the delayed
        // refresh after layout runs.
        waitFor { ids(rv).size == expected.size }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(expected, ids(rv))
        // The last expected post is 5005, whose row carries this text.
        assertTrue(texts(row(rv, expected.size - 1)).contains("宝宝夜里总醒？试试这三个哄睡小方法。"))
    }

    @Test
    fun favouritesListTheFavouredPostsAndUnfavouringRemovesTheRow() {
        val tab = materialTab()
        val rv = list(feed(tab, 0))
        row(rv, 0).findViewById<View>(R.id.iv_favor).performClick()
        // The favourites screen is opened only after the favour request has reached the backend.
        waitFor { backend.received("api/article/favor").isNotEmpty() }

        // The heart in the tab's own bar opens the favourites screen.
        tab.requireView().findViewById<View>(R.id.iv_favor).performClick()
        val favourites = open(MaterialFavorActivity::class.java, started())
        val favoured = favourites.findViewById<RecyclerView>(R.id.rv_material)
        waitFor { ids(favoured).isNotEmpty() }
        // The new favourite 5001 is listed with the already favoured 5003.
        assertEquals(listOf("5001", "5003"), ids(favoured))

        row(favoured, 1).findViewById<View>(R.id.iv_favor).performClick()
        // Unfavouring a row on this screen removes the row.
        waitFor { ids(favoured).size == 1 }
        assertEquals(listOf("5001"), ids(favoured))
        assertEquals("5003", backend.lastBody("api/article/cancelFavor")!!.get("id").asString)

        row(favoured, 0).findViewById<View>(R.id.iv_favor).performClick()
        waitFor { texts(favoured).contains("暂无素材") }
        // Each unfavour sent one cancelFavor request, two in all.
        assertEquals(2, backend.received("api/article/cancelFavor").size)
    }

    @Test
    fun sharingImagesSavesThePickedOnesAndSendsTheFirstToWechat() {
        // Saving images needs the storage permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val all = feed(materialTab(), 0)
        // Post 5002, at position 1, has three images.
        val dialog = shareDialog(all, list(all), 1)
        val text = "出门两件套，纯棉短袖配软底学步鞋，宝宝穿上就不想脱。"
        // Opening the dialog copies the post's text to the clipboard.
        assertEquals(text, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        // Without WeChat on the phone nothing is shared.
        dialog.requireView().findViewById<View>(R.id.tv_wx_friend_share).performClick()
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast())

        // Every tile starts picked; with none picked, saving asks for one.
        val tiles = dialog.requireView().findViewById<RecyclerView>(R.id.iv_material_images)
        waitFor { tiles.childCount == 3 }
        (0 until 3).forEach { tiles.getChildAt(it).findViewById<View>(R.id.iv_selector).performClick() }
        waitFor { (0 until 3).none { tiles.getChildAt(it).findViewById<View>(R.id.iv_selector).isSelected } }
        dialog.requireView().findViewById<View>(R.id.tv_save_poster).performClick()
        assertEquals("请至少选中一张图片", ShadowToast.getTextOfLatestToast())

        // The first two picked: both go to the album, the first to a WeChat chat with the text.
        installWechat()
        (0 until 2).forEach { tiles.getChildAt(it).findViewById<View>(R.id.iv_selector).performClick() }
        dialog.requireView().findViewById<View>(R.id.tv_wx_friend_share).performClick()
        // The dialog closes once the share is done.
        waitFor { !dialog.isAdded }
        assertFalse(dialog.isAdded)
        // Both picked images were inserted into the media store.
        assertEquals(2, shadowOf(app.contentResolver).insertStatements.size)
        val req = sentToWechat()
        // The friend button sends to a chat, the session scene, with the post's text and an image
        // object.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals(text, req.message.description)
        assertTrue(req.message.mediaObject is WXImageObject)
    }

    @Test
    fun savingAVideoDownloadsItFromTheObjectStoreAndTheDialogCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val all = feed(materialTab(), 0)
        // Post 5003, at position 2, is a video, so the poster area is hidden.
        val dialog = shareDialog(all, list(all), 2)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.layout_poster).visibility)
        dialog.requireView().findViewById<View>(R.id.tv_save_poster).performClick()
        waitFor { !dialog.isAdded }
        assertFalse(dialog.isAdded)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The video is saved as the only file in Pictures/Addol.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Addol").listFiles()!!.single()
        assertArrayEquals(backend.`object`("material/5003.mp4"), saved.readBytes())
        // The saved file is handed to the media scanner.
        assertEquals(setOf(saved.absolutePath), ShadowMediaScannerConnection.getSavedPaths())

        // Sharing to Moments downloads it again and hands WeChat the video's address.
        installWechat()
        val again = shareDialog(all, list(all), 2)
        // The Moments button sends to the timeline scene with the video's address, not the file.
        again.requireView().findViewById<View>(R.id.tv_wx_place_share).performClick()
        waitFor { !again.isAdded }
        val req = sentToWechat()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals(url("material/5003.mp4"), (req.message.mediaObject as WXVideoObject).videoUrl)

        // Saved while the user has left the app before the download ends: it is saved all the
        // same, and on return both the dialog and its progress dialog are gone.
        val third = shareDialog(all, list(all), 2)
        // The backend holds downloads back until they are released, so the pause below happens
        // mid-download.
        backend.holdDownloads()
        third.requireView().findViewById<View>(R.id.tv_save_poster).performClick()
        val main = all.requireActivity()
        val host = InstrumentationRegistry.getInstrumentation()
        host.callActivityOnPause(main)
        host.callActivityOnStop(main)
        // After onSaveInstanceState the fragment manager's state is saved, so a dismiss cannot be
        // committed the usual way; the download ends in this state.
        host.callActivityOnSaveInstanceState(main, Bundle())
        // Clears earlier toasts, so that the wait below can only see the new one.
        ShadowToast.reset()
        backend.releaseDownloads()
        toast("保存成功")
        host.callActivityOnRestart(main)
        host.callActivityOnStart(main)
        host.callActivityOnResume(main)
        // On return the share dialog has gone as well.
        waitFor { !third.isAdded }
        assertFalse(third.isAdded)
    }

    /**
     * Signature(String) takes the certificate as hex text, which is why it is kept in that form.
     */
    private companion object {
        /** The certificate of WeChat's signing key, as the WeChat SDK compares it. */
        const val WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
