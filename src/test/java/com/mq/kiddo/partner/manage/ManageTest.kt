/*
 * Exercises the manage tab of MainActivity and the screens reached from it, under Robolectric
 * against the stub backend. Before each test the RxJava computation scheduler is replaced by one
 * TestScheduler, and every scheduled action is wrapped so that it increments ticks. The
 * dashboard's periodic refresh therefore runs only when the test triggers or advances the clock,
 * and the hooks are reset after each test. dashboard() is the usual start: it signs in, opens
 * MainActivity, shows the tab, fires the first refresh and waits until all of its answers are
 * applied. Tests then click entries, take the started Intent from expect and reopen it to go
 * deeper, and check the request bodies the backend recorded and the keys stored through MMKVUtil.
 */
package com.mq.kiddo.partner.manage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.mq.kiddo.common.dialog.ConfirmDialog
import com.mq.kiddo.partner.expect
import com.mq.kiddo.partner.post
import com.mq.kiddo.partner.text
import com.mq.kiddo.partner.ui.main.manage.activity.ClientSearchActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientDetailActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.main.manage.activity.RefundListActivity
import com.mq.kiddo.partner.ui.main.manage.activity.RefundReasonActivity
import com.mq.kiddo.partner.ui.main.manage.adapter.MyClientAdapter
import com.mq.kiddo.partner.ui.main.manage.adapter.ManageIntentionUserAdapter
import com.mq.kiddo.partner.ui.main.manage.adapter.MyIntentionUserAdapter
import com.mq.kiddo.partner.ui.main.manage.fragment.OrderCenterSortFragment
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.ui.login.activity.BindInviteCodeActivity
import com.mq.kiddo.partner.ui.login.activity.BindWechatActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyIntentionUserActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.NewMyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderCenterActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderListActivity
import com.mq.kiddo.partner.ui.main.manage.ManageFragment
import com.mq.kiddo.partner.ui.main.manage.ManageViewModel
import com.mq.kiddo.partner.ui.main.manage.adapter.ManageSaleAdapter
import com.mq.kiddo.partner.util.Setting
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The manage tab: the dashboard in MainActivity and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class ManageTest : AppTest() {
    /** Runs the dashboard's 30-second refresh (RxJava's computation scheduler) on the test's clock. */
    private val clock = TestScheduler()

    /** How often the clock ran a scheduled action (the refresh timer's ticks). */
    private var ticks = 0

    /**
     * Runs before each test, so the first timer the dashboard subscribes is already on the test
     * clock.
     */
    @Before
    fun useTestClock() {
        // Every request for the computation scheduler returns the same TestScheduler, so its
        // timers fire only on triggerActions or advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Every action that passes RxJava's schedule hook is wrapped to count its run before
        // running it, so ticks counts actions from all schedulers that use the hook.
        RxJavaPlugins.setScheduleHandler { action -> Runnable { ticks++; action.run() } }
    }

    @After
    fun resetClock() {
        // RxJavaPlugins hooks are static; without the reset they would stay installed for whatever
        // runs next in the same process.
        RxJavaPlugins.reset()
    }

    /** Partner 13800000001 signed in as the app keeps it: the session, and the user the mine tab stores. */
    private fun signIn() {
        // Logs in for real through the backend, using the verification code the stub issued for
        // this number, and keeps the returned accessToken as the session.
        post("api/user/verify/sendLoginVerifyCode", """{"mobile":"13800000001"}""")
        val login = post("api/user/login/login", """{"phone":"13800000001","captcha":"${backend.smsCode("13800000001")}"}""")
        Setting.token = login.getAsJsonObject("data").get("accessToken").asString
        // userId and distUserId are both 10001; later tests check request bodies against this
        // value, for example the salesPerformance distUserId and the intention list pid.
        Setting.userId = "10001"
        Setting.hasBind = true
        Setting.userInfo = UserEntity().apply { userId = "10001"; distUserId = "10001"; nickName = "麦麦妈妈"; gradeCode = "2" }
    }

    private fun showManageTab(main: MainActivity) {
        // The click switches tabs. Idling the main looper lets the fragment transaction and the
        // work it posts finish before any view is read.
        main.findViewById<RadioButton>(R.id.rb_manage).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Signed in, MainActivity with the manage tab shown and every answer of its first refresh in: the
     * five of the header (applied together), the profit, the four sales cards and the reward switch.
     */
    private fun dashboard(): MainActivity {
        signIn()
        val main = open(MainActivity::class.java)
        showManageTab(main)
        // Fires the refresh actions already due at time zero on the test clock, which sends the
        // first round of requests.
        clock.triggerActions()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ManageFragment>().single()
        // The reward switch has no view to wait on, so its LiveData is read from the
        // ManageViewModel in the tab fragment's ViewModelStore.
        val rewardSwitch = ViewModelProvider(tab)[ManageViewModel::class.java].rewardH5Result
        // A refund count of "2" stands for all five header answers, since they are applied
        // together. An empty profit text or a null adapter means that answer hasn't arrived yet.
        waitFor {
            text(main, R.id.tv_refund_count) == "2" && (list(main, R.id.rv_intention_user).adapter?.itemCount ?: 0) > 0 &&
                text(main, R.id.tv_profit).isNotEmpty() && rewardSwitch.value != null &&
                listOf(R.id.rv_day, R.id.rv_day_2, R.id.rv_zunxiang_left, R.id.rv_team_day).all { list(main, it).adapter != null }
        }
        return main
    }

    /** Types the keyword into the search screen and taps 搜索. */
    private fun find(search: Activity, keyword: String) {
        search.findViewById<EditText>(R.id.edt_search).setText(keyword)
        search.findViewById<View>(R.id.tv_search).performClick()
    }

    private fun list(screen: Activity, id: Int) = screen.findViewById<RecyclerView>(id)

    @Test
    fun dashboardShowsTheDayOfThePartner() {
        val main = dashboard()
        assertEquals("麦麦妈妈", text(main, R.id.tv_nickname))
        assertEquals("您已成功邀请小米妈妈尾号0001成为首席", text(main, R.id.tv_invite_dynamic))
        assertEquals("小米妈妈购买了2件婴儿纸尿裤", text(main, R.id.tv_trade_dynamic))
        // The wait pay, close, wait ship and refund counters, in that order.
        assertEquals(listOf("1", "1", "2", "2"), listOf(R.id.tv_wait_pay_count, R.id.tv_close_count, R.id.tv_wait_ship_count, R.id.tv_refund_count).map { text(main, it) })
        // Direct invitees: one of each grade, the 首席 today; indirect: a 会员 today and a 店主.
        assertEquals(listOf("3", "今日+1", "2", "今日+1"), listOf(R.id.tv_direct_num, R.id.tv_direct_today, R.id.tv_indirect_num, R.id.tv_indirect_today).map { text(main, it) })
        // Only the left column of grade counts is filled; tv_right_ka is gone.
        assertEquals(listOf("首席 1", "店主 1", "会员 1"), listOf(R.id.tv_left_ka, R.id.tv_left_kb, R.id.tv_left_kc).map { text(main, it) })
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_right_ka).visibility)
        assertEquals(2, list(main, R.id.rv_intention_user).adapter!!.itemCount)
        assertEquals("￥9.00", text(main, R.id.tv_profit))
        assertEquals("累计佣金", text(main, R.id.tv_commission_name))
        for (card in listOf(R.id.card_sales, R.id.card_sales_2, R.id.card_sales_3, R.id.card_team_sales))
            assertEquals(View.VISIBLE, main.findViewById<View>(card).visibility)
        // The team tab of the first sales card: today's paid team orders of ordinary goods.
        main.findViewById<View>(R.id.tv_team).performClick()
        waitFor { backend.lastBody("api/dist/data/salesPerformance")?.get("type")?.asString == "1" && (list(main, R.id.rv_day).adapter as ManageSaleAdapter).data.firstOrNull()?.value == "266.00" }
        assertEquals("266.00", (list(main, R.id.rv_day).adapter as ManageSaleAdapter).data[0].value)
        // The sales request is made for the signed-in partner's distUserId.
        assertEquals("10001", backend.lastBody("api/dist/data/salesPerformance")!!.get("distUserId").asString)
    }

    @Test
    fun dashboardRefreshesEveryThirtySecondsWhileShown() {
        val main = dashboard()
        val counts = "api/dist/data/difOrderCountByStatus"
        // One order-count request so far, from the first refresh.
        assertEquals(1, backend.received(counts).size)
        val shown = ticks
        // Advancing 30 seconds reaches the next period: ticks grows and a second order-count
        // request follows.
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        assertTrue(ticks > shown)
        waitFor { backend.received(counts).size == 2 }
        assertEquals(2, backend.received(counts).size)
        // Showing the home tab must stop the timer.
        main.findViewById<RadioButton>(R.id.rb_home).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val before = ticks
        // Advancing 60 seconds would cover two periods. Any tick would run synchronously here on
        // the test clock, so an unchanged ticks shows that no timer is left.
        clock.advanceTimeBy(60, TimeUnit.SECONDS) // a tick would run here, on this thread
        assertEquals("the hidden tab's timer ticked", before, ticks)
        assertEquals(2, backend.received(counts).size)
        // Showing the tab again restarts the refresh; triggerActions fires its first action at
        // once, making the third request.
        showManageTab(main)
        clock.triggerActions()
        waitFor { backend.received(counts).size == 3 }
        assertEquals(3, backend.received(counts).size)
        // The header follows a change of the user's info.
        Setting.userInfo = Setting.userInfo.apply { realName = "麦小麦" }
        EventBus.getDefault().post(EventUserInfoUpdate(true))
        assertEquals("麦小麦", text(main, R.id.tv_nickname))
    }

    @Test
    fun eyeTogglesHideTheMarkedFiguresEvenBeforeTheyArrive() {
        signIn()
        val main = open(MainActivity::class.java)
        showManageTab(main)
        // Before any figures came: the eyes only change state.
        main.findViewById<ImageView>(R.id.iv_eye).performClick()
        main.findViewById<ImageView>(R.id.iv_eye_2).performClick()
        assertFalse(main.findViewById<ImageView>(R.id.iv_eye).isSelected)
        clock.triggerActions()
        waitFor { (list(main, R.id.rv_day).adapter?.itemCount ?: 0) > 0 }
        val sales = list(main, R.id.rv_day).adapter as ManageSaleAdapter
        // When the data arrives, the sales adapter starts with isShowAll false and some items
        // marked needHide.
        assertFalse(sales.isShowAll)
        assertTrue(sales.data.any { it.needHide })
        // One more click on iv_eye sets isShowAll on the adapter now in the list.
        main.findViewById<ImageView>(R.id.iv_eye).performClick()
        assertTrue((list(main, R.id.rv_day).adapter as ManageSaleAdapter).isShowAll)
    }

    @Test
    fun dashboardEntriesOpenTheirScreens() {
        val main = dashboard()
        // Each entry view is paired with the activity class its click must start; expect returns
        // that started Intent.
        val entries = listOf(
            R.id.v_direct to MyClientActivity::class.java, R.id.container_clients to MyClientActivity::class.java,
            R.id.tv_more_intention_user to MyIntentionUserActivity::class.java,
            R.id.container_order_center to OrderCenterActivity::class.java, R.id.container_capital to MyCapitalActivity::class.java,
            R.id.container_reward to MyRewardActivity::class.java
        )
        for ((id, cls) in entries) {
            main.findViewById<View>(id).performClick()
            expect(main, cls)
        }
        // Each counter opens OrderListActivity with its own status extra: wait pay 0, cancel pay
        // 4, wait delivery 1, refund 5.
        val counters = listOf(R.id.container_wait_pay to 0, R.id.container_cancel_pay to 4, R.id.container_wait_delivery to 1, R.id.container_refund to 5)
        for ((id, status) in counters) {
            main.findViewById<View>(id).performClick()
            assertEquals(status, expect(main, OrderListActivity::class.java).getIntExtra("status", -1))
        }
        main.findViewById<View>(R.id.tv_tip).performClick()
        // The tip opens a web page whose extras contain the illustrate path.
        assertTrue(expect(main, WebViewActivity::class.java).extras.toString().contains("illustrate"))
    }

    @Test
    fun rewardEntryFollowsTheRewardSwitch() {
        // The backend's REWARD_H5 switch turned on, as the operators would.
        val seed = com.mq.kiddo.backend.BackendStub::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(backend) as JsonObject
        seed.getAsJsonObject("jsonObj").getAsJsonObject("REWARD_H5").addProperty("isShow", "1")
        val main = dashboard()
        main.findViewById<View>(R.id.container_reward).performClick()
        val intent = expect(main, NewMyRewardActivity::class.java)
        // With the switch on, the reward entry opens NewMyRewardActivity, and the month-reward URL
        // carries the session token.
        assertTrue(intent.extras.toString().contains("monthReward?token=${Setting.token}"))
    }

    @Test
    fun dashboardIsSavedAsAPicture() {
        val main = dashboard()
        // Storage permissions are granted on the shadow application first. tv_screen then saves
        // the dashboard as an image and reports success with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        main.findViewById<View>(R.id.tv_screen).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "保存图片到相册成功" }
        assertEquals("保存图片到相册成功", ShadowToast.getTextOfLatestToast())
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun row(list: RecyclerView, position: Int): View {
        // Measures and lays the list out at 1080 by 6000 pixels so that the position has a bound
        // view holder. A position beyond what fits in that height has no holder, and the !! would
        // throw.
        list.measure(0, 0); list.layout(0, 0, 1080, 6000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun page(center: OrderCenterActivity, status: Int) =
        center.supportFragmentManager.fragments.filterIsInstance<OrderCenterSortFragment>().first { it.arguments!!.getInt("orderStatus") == status }

    /** The view under [root] that shows [text]. */
    private fun viewWithText(root: View, text: String): View? = when {
        // Searches depth first. A matching TextView returns itself, a group returns the first
        // match among its children in child order, and anything else gives null.
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun myClientsAreFilteredByGradeAndOpenTheirDetail() {
        val main = dashboard()
        main.findViewById<View>(R.id.container_clients).performClick()
        val clients = open(MyClientActivity::class.java, expect(main, MyClientActivity::class.java))
        val list = list(clients, R.id.rv_my_clients)
        val adapter = list.adapter as MyClientAdapter
        // Five clients before any filter.
        waitFor { adapter.data.size == 5 }
        // Direct clients first, then indirect ones, newest first.
        assertEquals(listOf("小米妈妈", "豆豆爸爸", "糖糖", "阿福", "乐乐妈妈"), adapter.data.map { it.nickname })
        clients.findViewById<View>(R.id.layout_level).performClick()
        // The grade popup isn't in the activity's view tree, so its popupWindow field is read by
        // reflection.
        val popup = MyClientActivity::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(clients) as PopupWindow
        // tv_level2 filters by gradeCode "3" and leaves one client; its label then shows in
        // tv_level.
        popup.contentView.findViewById<View>(R.id.tv_level2).performClick()
        waitFor { adapter.data.size == 1 }
        assertEquals("首席", text(clients, R.id.tv_level))
        assertEquals("3", backend.lastBody("api/dist/user/myClients")!!.get("gradeCode").asString)
        // Mobile numbers are shown with the middle four digits masked.
        assertEquals("137****0001", row(list, 0).findViewById<TextView>(R.id.tv_mobile).text.toString())
        row(list, 0).findViewById<View>(R.id.layout_item).performClick()
        val detail = open(MyClientDetailActivity::class.java, expect(clients, MyClientDetailActivity::class.java))
        // Both the client's own sales list and her team sales list must be filled.
        waitFor { (list(detail, R.id.rv_own_day).adapter?.itemCount ?: 0) > 0 && (list(detail, R.id.rv_team_day).adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("小米妈妈", "(李小米)", "2", "0", "0", "1"), listOf(R.id.tv_nickname, R.id.tv_real_name, R.id.tv_orders, R.id.tv_ka, R.id.tv_kb, R.id.tv_kc).map { text(detail, it) })
        assertEquals("266.00", (list(detail, R.id.rv_own_day).adapter as ManageSaleAdapter).data[0].value)
        // The detail's last two salesPerformance requests, own and team, are for the client's
        // distUserId, not the partner's.
        assertEquals(listOf("31001", "31001"), backend.received("api/dist/data/salesPerformance").takeLast(2).map { it.get("distUserId").asString })
        // Her orders: the order centre for this client only.
        detail.findViewById<View>(R.id.ll_base).performClick()
        // Opened from a client, the order centre sends her id as buyerId, shows only her order and
        // hides its search box.
        val center = open(OrderCenterActivity::class.java, expect(detail, OrderCenterActivity::class.java))
        waitFor { page(center, -1).mDatas.isNotEmpty() }
        assertEquals(listOf("DO2024001"), page(center, -1).mDatas.map { it.orderId })
        assertEquals("31001", backend.lastBody("api/dist/user/queryNewDistOrders")!!.get("buyerId").asString)
        assertEquals(View.GONE, center.findViewById<View>(R.id.container_search).visibility)
    }

    @Test
    fun clientSearchKeepsItsHistory() {
        signIn()
        // MyClientActivity is opened directly; search needs no dashboard.
        val clients = open(MyClientActivity::class.java)
        clients.findViewById<View>(R.id.iv_search).performClick()
        val search = open(ClientSearchActivity::class.java, expect(clients, ClientSearchActivity::class.java))
        // The same adapter serves every search, so its data reflects the latest answer.
        val results = list(search, R.id.rv_search).adapter as MyClientAdapter
        find(search, "小米")
        waitFor { results.data.size == 1 }
        assertEquals("小米妈妈", results.data[0].nickname)
        // A keyword no client has: the empty result, and both keywords kept, newest first.
        find(search, "没有这个人")
        waitFor { results.data.isEmpty() }
        // The request carries the keyword as keyWord. With no hits the adapter shows its empty
        // layout.
        assertEquals("没有这个人", backend.lastBody("api/dist/user/myClients")!!.get("keyWord").asString)
        assertNotNull(results.emptyLayout)
        // History is stored newest first under search_keywords_client.
        assertEquals(listOf("没有这个人", "小米"), MMKVUtil.decodeStringList("search_keywords_client"))
        // A history tag searches again.
        viewWithText(search.findViewById(R.id.tagView_search_history), "小米")!!.performClick()
        waitFor { results.data.size == 1 }
        assertEquals(listOf("小米", "没有这个人"), MMKVUtil.decodeStringList("search_keywords_client"))
        // The keyboard's search key searches too.
        search.findViewById<EditText>(R.id.edt_search).apply { setText("没有这个人") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { results.data.isEmpty() }
        assertEquals("没有这个人", backend.lastBody("api/dist/user/myClients")!!.get("keyWord").asString)
        // Clearing the history asks first.
        search.findViewById<View>(R.id.iv_delete).performClick()
        // Idling lets the ConfirmDialog fragment attach before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val confirm = search.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        confirm.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming empties the stored history and hides its container.
        assertTrue(MMKVUtil.decodeStringList("search_keywords_client").isEmpty())
        assertEquals(View.GONE, search.findViewById<View>(R.id.container_his).visibility)
    }

    @Test
    fun intentionUsersListTipAndSearch() {
        val main = dashboard()
        main.findViewById<View>(R.id.tv_more_intention_user).performClick()
        val users = open(MyIntentionUserActivity::class.java, expect(main, MyIntentionUserActivity::class.java))
        val adapter = list(users, R.id.rv_my_clients).adapter as MyIntentionUserAdapter
        waitFor { adapter.data.size == 2 }
        assertEquals(listOf("新手妈妈", "路过的爸爸"), adapter.data.map { it.nickname })
        // The list is requested with the partner's id as pid.
        assertEquals("10001", backend.lastBody("api/dist/data/queryIntentionUserList")!!.get("pid").asString)
        users.findViewById<View>(R.id.iv_tip).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The tip opens a fragment tagged TIP once the looper has run.
        assertNotNull(users.supportFragmentManager.findFragmentByTag("TIP"))
        users.findViewById<View>(R.id.iv_search).performClick()
        // The same ClientSearchActivity, opened from intention users, uses MyIntentionUserAdapter
        // and its own history key, search_keywords_intention.
        val search = open(ClientSearchActivity::class.java, expect(users, ClientSearchActivity::class.java))
        find(search, "新手")
        val results = list(search, R.id.rv_search).adapter as MyIntentionUserAdapter
        waitFor { results.data.size == 1 }
        assertEquals("新手妈妈", results.data[0].nickname)
        assertEquals(listOf("新手"), MMKVUtil.decodeStringList("search_keywords_intention"))
    }

    @Test
    fun usersWhoBindTheCodeAreTheNewestIntentionUsers() {
        // Two new users log in and bind the partner's invite code on the screen that login opens
        // for users without one; success moves on to BindWechatActivity.
        for (phone in listOf("13700009998", "13700009999")) {
            post("api/user/verify/sendLoginVerifyCode", """{"mobile":"$phone"}""")
            Setting.token = post("api/user/login/login", """{"phone":"$phone","captcha":"${backend.smsCode(phone)}"}""").getAsJsonObject("data").get("accessToken").asString
            // the screen the login opens for a user without a code
            val bind = open(BindInviteCodeActivity::class.java, Intent().putExtra("type", "phoneLogin").putExtra("headPicUrl", "").putExtra("nick", ""))
            bind.findViewById<EditText>(R.id.edt_code).setText("KD10001")
            bind.findViewById<TextView>(R.id.tv_confirm).performClick()
            expect(bind, BindWechatActivity::class.java)
        }
        val main = dashboard()
        // The new users come first, the later one at the top, ahead of the two seeded intention
        // users.
        assertEquals(listOf("用户9999", "用户9998", "新手妈妈", "路过的爸爸"), (list(main, R.id.rv_intention_user).adapter as ManageIntentionUserAdapter).data.map { it.nickname })
    }

    @Test
    fun orderCentreSearchesFiltersHidesAndCopies() {
        val main = dashboard()
        main.findViewById<View>(R.id.container_order_center).performClick()
        val center = open(OrderCenterActivity::class.java, expect(main, OrderCenterActivity::class.java))
        val all = page(center, -1)
        // The all-orders page holds six orders, with DO2024001 first.
        waitFor { all.mDatas.size == 6 }
        assertEquals("DO2024001", all.mDatas[0].orderId)
        val search = center.findViewById<EditText>(R.id.et_search)
        // A goods keyword narrows the list to one order, sent on the keyboard's search action.
        search.setText("牙刷")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { all.mDatas.size == 1 }
        assertEquals("DO2024003", all.mDatas[0].orderId)
        // A keyword no order has: an empty page.
        search.setText("不存在的订单")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { all.mDatas.isEmpty() }
        assertTrue(all.mDatas.isEmpty())
        // btn_clear drops the keyword and reloads all six orders.
        center.findViewById<View>(R.id.btn_clear).performClick()
        waitFor { all.mDatas.size == 6 }
        // The 本人 chip: the partner's own orders only.
        row(list(center, R.id.recyclerview_type), 0).findViewById<View>(R.id.tv_type).performClick()
        waitFor { all.mDatas.size == 1 }
        assertEquals("DO2024004", all.mDatas[0].orderId)
        assertEquals("1", backend.lastBody("api/dist/user/queryNewDistOrders")!!.get("sourceType").asString)
        val orders = all.mRecyclerView!!
        assertEquals("¥8.90", row(orders, 0).findViewById<TextView>(R.id.tv_four_commission_price).text.toString())
        // btn_eye masks commission amounts as ****. row() lays the list out again, so the re-bound
        // text is read.
        center.findViewById<View>(R.id.btn_eye).performClick()
        assertEquals("****", row(orders, 0).findViewById<TextView>(R.id.tv_four_commission_price).text.toString())
        // The copy icon puts the orderId on the system clipboard.
        row(orders, 0).findViewById<View>(R.id.iv_copy_order_center).performClick()
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("DO2024004", clipboard.primaryClip!!.getItemAt(0).text.toString())
        row(orders, 0).performClick()
        assertEquals("DO2024004", expect(center, OrderDetailActivity::class.java).getStringExtra("orderId"))
    }

    @Test
    fun orderDetailShowsGoodsAmountsAndTheBuyer() {
        signIn()
        // Opened directly with only an orderId extra.
        val detail = open(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("orderId", "DO2024001"))
        waitFor { text(detail, R.id.tv_order_id) == "DO2024001" }
        // Status, real pay, promotion and tv_k texts of this order.
        assertEquals(listOf("待发货", "¥266.00", "¥25.80", "¥6.00"), listOf(R.id.tv_status, R.id.tv_real_pay, R.id.tv_promotion, R.id.tv_k).map { text(detail, it) })
        assertEquals(1, detail.findViewById<ViewGroup>(R.id.container_goods).childCount)
        assertTrue(text(detail, R.id.tv_user_tips).startsWith("下单用户：小米妈妈"))
        val toolbar = detail.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // The toolbar's hide item is invoked through onOptionsItemSelected; it masks the promotion
        // amount and the buyer's name.
        detail.onOptionsItemSelected(toolbar.menu.findItem(R.id.hide))
        assertEquals("****", text(detail, R.id.tv_promotion))
        assertTrue(text(detail, R.id.tv_user_tips).startsWith("下单用户：****"))
        // A direct invitee's order: the buyer links to her clients.
        detail.findViewById<View>(R.id.tv_user_tips).performClick()
        assertEquals("31001", expect(detail, MyClientActivity::class.java).getStringExtra("userId"))
        // With a business type (the funds screens) the flow detail is asked.
        OrderDetailActivity.jumpToActivity(detail, "DO2024002", "1")
        val flow = open(OrderDetailActivity::class.java, expect(detail, OrderDetailActivity::class.java))
        waitFor { text(flow, R.id.tv_order_id) == "DO2024002" }
        assertEquals("1", backend.lastBody("api/dist/data/getFlowOrderDetail")!!.get("businessTypeId").asString)
        // An order that is not the partner's: the message, and the page stays loading.
        val unknown = open(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("orderId", "DO404"))
        waitFor { ShadowToast.getTextOfLatestToast() == "订单不存在" }
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, unknown.findViewById<View>(R.id.container_loading).visibility)
    }

    @Test
    fun ordersByStatusAndTheAfterSaleCounter() {
        val main = dashboard()
        main.findViewById<View>(R.id.container_wait_delivery).performClick()
        val waiting = open(OrderListActivity::class.java, expect(main, OrderListActivity::class.java))
        waitFor { waiting.mDatas.size == 2 }
        assertEquals(listOf("DO2024001", "DO2024006"), waiting.mDatas.map { it.orderId })
        // The wait-delivery list requests orderStatus 1 and shows two orders.
        assertEquals(1, backend.lastBody("api/dist/user/queryNewDistOrders")!!.get("orderStatus").asInt)
        // 售后: the after-sale orders, each with its reason.
        main.findViewById<View>(R.id.container_refund).performClick()
        val counter = open(OrderListActivity::class.java, expect(main, OrderListActivity::class.java))
        // The refund counter's OrderListActivity finishes at once and starts RefundListActivity
        // instead.
        assertTrue(counter.isFinishing)
        val refunds = open(RefundListActivity::class.java, expect(counter, RefundListActivity::class.java))
        waitFor { refunds.mDatas.size == 2 }
        assertEquals(listOf("RF2024001", "RF2024002"), refunds.mDatas.map { it.refundOrderId })
        val rows = refunds.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("儿童牙刷", row(rows, 0).findViewById<TextView>(R.id.tv_good_name).text.toString())
        // Each refund's tv_refund_result opens its reason screen. The expected texts are status,
        // reason and explanation, and the second refund has no explanation.
        for ((position, expected) in listOf(0 to listOf("退货退款", "商品质量问题", "刷毛一用就掉"), 1 to listOf("仅退款", "不想要了", ""))) {
            row(rows, position).findViewById<View>(R.id.tv_refund_result).performClick()
            val reason = open(RefundReasonActivity::class.java, expect(refunds, RefundReasonActivity::class.java))
            waitFor { text(reason, R.id.tv_refund_content).isNotEmpty() }
            assertEquals(expected, listOf(R.id.tv_refund_status, R.id.tv_refund_content, R.id.tv_refund_explain).map { text(reason, it) })
            val pictures = list(reason, R.id.recyclerView_reason).adapter!!.itemCount
            // Only the first refund has pictures (two), and only it shows container_explain.
            assertEquals(if (position == 0) 2 else 0, pictures)
            assertEquals(if (position == 0) View.VISIBLE else View.GONE, reason.findViewById<View>(R.id.container_explain).visibility)
        }
    }

    @Test
    fun searchHistoryKeepsTheTwentyNewestOnce() {
        signIn()
        // The history is pre-filled with the 20 keywords k1 to k20.
        MMKVUtil.encodeStringList("search_keywords_client", (1..20).map { "k$it" })
        val search = open(ClientSearchActivity::class.java, Intent(app, ClientSearchActivity::class.java).putExtra("page_from", ClientSearchActivity.MY_CLIENT))
        find(search, "k5")
        // Searching k5 moves it to the front, and the list stays at 20 with no duplicate.
        assertEquals(listOf("k5") + (1..20).filter { it != 5 }.map { "k$it" }, MMKVUtil.decodeStringList("search_keywords_client"))
        find(search, "新词")
        // A new keyword makes 21 entries, so the oldest, k20, is dropped: new keyword, k5, k1 and
        // so on, still 20.
        val history = MMKVUtil.decodeStringList("search_keywords_client")
        assertEquals(20, history.size)
        assertEquals(listOf("新词", "k5", "k1"), history.take(3))
        assertFalse(history.contains("k20"))
    }

    @Test
    fun anExpiredSessionOnTheDashboardGoesToLogin() {
        signIn()
        // The stub backend is expected to reject this token on the dashboard's requests.
        Setting.token = "expired"
        val main = open(MainActivity::class.java)
        showManageTab(main)
        clock.triggerActions()
        var login: Intent? = null
        // Drains started intents with next until one targets PhoneLoginActivity, skipping any
        // others started before it.
        waitFor { login = generateSequence { next(main) }.firstOrNull { it.component?.className == PhoneLoginActivity::class.java.name }; login != null }
        assertNotNull(login)
        // The session is cleared: the token is empty and the stored user's distUserId is empty.
        assertEquals("", Setting.token)
        assertEquals("", Setting.userInfo.distUserId)
    }
}
