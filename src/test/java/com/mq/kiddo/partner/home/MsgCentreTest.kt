/*
 * Drives the message centre screens under Robolectric against the test backend: the type list in
 * MsgCenterActivity, the per-type MsgListActivity and the switches of MsgSettingActivity. Each
 * test signs a partner in, opens a screen, waits for the backend's answers to be applied, and then
 * checks both the views and the request bodies the backend recorded. A click is checked through
 * the Intent the activity started, and that Intent is reopened to go one screen deeper. The
 * messages helper opens a list the way the centre does, with the type as an Int extra, and returns
 * only the rows that hold a message item.
 */
package com.mq.kiddo.partner.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.ui.msg.activity.MsgListActivity
import com.mq.kiddo.partner.ui.msg.activity.MsgSettingActivity
import com.mq.kiddo.partner.util.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsgCentreTest : AppTest() {

    /**
     * Reads a TextView's text only while it is VISIBLE. A hidden or gone view reads as "", so a
     * count the row hides compares equal to an empty string.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /** The message list of a type as the message centre opens it, with its rows once loaded. */
    private fun messages(type: Int, count: Int): Pair<MsgListActivity, List<View>> {
        // The type goes in as an Int extra under "type", the key the centre's click uses (the
        // first test reads it back with getIntExtra).
        val screen = open(MsgListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MsgListActivity::class.java).putExtra("type", type))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Both the wait and the result count only rows that contain cl_msg_item, so other row
        // views in the list never shift the positions callers index into.
        waitFor { rows(list).count { it.findViewById<View>(R.id.cl_msg_item) != null } == count }
        return screen to rows(list).filter { it.findViewById<View>(R.id.cl_msg_item) != null }
    }

    @Test
    fun messageCentreListsTypesAndOpeningOneClearsItsCount() {
        signIn("13800000070")
        // started by the home tab's badge with a plain intent
        val controller = Robolectric.buildActivity(MsgCenterActivity::class.java).setup()
        val centre = controller.get()
        val list = centre.findViewById<RecyclerView>(R.id.rv_msg_center)
        waitFor { list.adapter?.itemCount == 3 }
        val types = rows(list)
        assertEquals(listOf("交易动态", "账户通知", "系统公告"), types.map { text(it, R.id.tv_msg_center_title) })
        // The third type reads empty because its count view is hidden or blank.
        assertEquals(listOf("2", "1", ""), types.map { text(it, R.id.tv_msg_center_num) })
        assertEquals("订单已发货", text(types[0], R.id.tv_msg_center_content))
        assertTrue(text(types[0], R.id.tv_msg_center_time).isNotEmpty())

        // One tap does two things: it starts the list for type 3, and it asks the backend to clear
        // that type's unread count, which the body sends as the string "3".
        types[0].performClick()
        assertEquals(3, started(centre, MsgListActivity::class.java).getIntExtra("type", 0))
        waitFor { backend.received("api/message/cleanWaitReadNum").isNotEmpty() }
        assertEquals("3", backend.lastBody("api/message/cleanWaitReadNum")!!["type"].asString)
        // The centre is expected to reload its counts on resume, so this pause and resume is what
        // brings the cleared count of the first row, from "2" to empty.
        controller.pause().resume()
        waitFor { rows(list).firstOrNull()?.let { text(it, R.id.tv_msg_center_num) } == "" }
        assertEquals(listOf("", "1", ""), rows(list).map { text(it, R.id.tv_msg_center_num) })

        val (trades, rows) = messages(3, 2)
        assertEquals("交易动态", trades.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("订单已发货", "新订单"), rows.map { text(it, R.id.tv_title_msg_list) })
        val body = backend.lastBody("api/message/queryMessageListByUserId")!!
        // The first page is requested for type 3: page 1, 20 per page.
        assertEquals(listOf(3, 1, 20), listOf("type", "currentPage", "pageSize").map { body[it].asInt })
        rows[0].findViewById<View>(R.id.cl_msg_item).performClick()
        // A trade message opens the order detail with the orderId it carries as a String extra.
        val intent = started(trades, OrderDetailActivity::class.java)
        assertEquals("O20261201", intent.getStringExtra("orderId"))
        // the order of the client that the message names
        val order = open(OrderDetailActivity::class.java, intent)
        waitFor { order.findViewById<TextView>(R.id.tv_order_id).text.toString() == "O20261201" }
        assertEquals("O20261201", order.findViewById<TextView>(R.id.tv_order_id).text.toString())
    }

    @Test
    fun accountAndSystemMessagesFollowTheirKind() {
        signIn("13800000070")
        val (account, rows) = messages(5, 2)
        assertEquals("账户通知", account.findViewById<TextView>(R.id.tv_title).text.toString())
        rows[0].findViewById<View>(R.id.cl_msg_item).performClick() // a new client: my clients
        started(account, MyClientActivity::class.java)
        rows[1].findViewById<View>(R.id.cl_msg_item).performClick() // a web page
        assertEquals("https://h5.kiddol.example/income", started(account, WebViewActivity::class.java).getStringExtra("url"))
        // Type 6 holds one notice; its click passes configId as a String extra.
        val (system, notices) = messages(6, 1)
        notices[0].findViewById<View>(R.id.cl_msg_item).performClick() // a CMS page
        assertEquals("61", started(system, DynamicActivity::class.java).getStringExtra("configId"))
    }

    @Test
    fun aTradeMessageNamingNoOrderOpensNothing() {
        signIn("13800000071")
        val (trades, rows) = messages(3, 1)
        rows[0].findViewById<View>(R.id.cl_msg_item).performClick()
        // The only trade message of this partner names no order, so the click starts no activity
        // and next returns null.
        assertNull(next(trades))
    }

    @Test
    fun notificationSettingsReadAndWriteTheSwitches() {
        signIn("13800000070")
        val centre = open(MsgCenterActivity::class.java)
        centre.findViewById<View>(R.id.tv_msg_setting).performClick()
        val intent = started(centre, MsgSettingActivity::class.java)
        var settings = open(MsgSettingActivity::class.java, intent)
        // The wait needs both the request and its applied answer, shown by the profit switch
        // turning on.
        waitFor { backend.received("api/message/queryPushSwitch").isNotEmpty() && settings.findViewById<CompoundButton>(R.id.switch_profit).isChecked }
        assertEquals("已开启", settings.findViewById<TextView>(R.id.tv_status).text.toString())
        assertTrue(listOf(R.id.switch_recommend, R.id.switch_customer, R.id.switch_profit).all { settings.findViewById<CompoundButton>(it).isChecked })

        // Profit is switched off through the backend with profitPush "0". Recommend is only stored
        // locally: no custom-push request is made, and Setting_Recommend becomes "-1" ("1" is just
        // the default when the key is unset).
        settings.findViewById<View>(R.id.switch_profit).performClick()
        settings.findViewById<View>(R.id.switch_recommend).performClick()
        waitFor { backend.received("api/message/switchProfitPush").isNotEmpty() }
        assertEquals("0", backend.lastBody("api/message/switchProfitPush")!!["profitPush"].asString)
        assertTrue(backend.received("api/message/switchCustomPush").isEmpty())
        assertEquals("-1", MMKVUtil.decodeString("Setting_Recommend", "1"))

        // The link starts the system's per-app notification settings for this package.
        settings.findViewById<View>(R.id.tv_go_setting).performClick()
        val system = shadowOf(settings).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.action)
        assertEquals(settings.packageName, system.getStringExtra("android.provider.extra.APP_PACKAGE"))

        // opened again, with notifications turned off in the system: what was saved is shown
        shadowOf(settings.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        // The same Intent is reopened after notifications are disabled through the shadow
        // NotificationManager.
        settings = open(MsgSettingActivity::class.java, intent)
        // The second queryPushSwitch request comes from the new instance.
        waitFor { backend.received("api/message/queryPushSwitch").size == 2 }
        waitFor { settings.findViewById<CompoundButton>(R.id.switch_customer).isChecked }
        // The saved states come back: profit off from the backend, recommend off from local
        // storage, customer still on. The status label shows the closed text because the system
        // setting is off.
        assertFalse(settings.findViewById<CompoundButton>(R.id.switch_profit).isChecked)
        assertTrue(settings.findViewById<CompoundButton>(R.id.switch_customer).isChecked)
        assertFalse(settings.findViewById<CompoundButton>(R.id.switch_recommend).isChecked)
        assertEquals("已关闭", settings.findViewById<TextView>(R.id.tv_status).text.toString())
    }
}
