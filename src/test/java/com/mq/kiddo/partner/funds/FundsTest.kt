/*
 * End-to-end tests of the money screens against a BackendStub server whose two accounts differ in
 * signing status. Each test signs in through the login API, then follows the app from screen to
 * screen: it taps, takes the intent the screen started and builds the next activity from it. Where
 * a screen was opened for a result, the result is handed back by hand. The tests cover balance and
 * payment flows and their detail tabs, the withdraw rules and coded dialog with its bind-and-sign
 * path, bank card removal, editing and adding, and the reward card pickers.
 */
package com.mq.kiddo.partner.funds

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.expect
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.tapAgain
import com.mq.kiddo.partner.answers
import com.mq.kiddo.partner.text
import com.mq.kiddo.partner.toast
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.main.manage.activity.AddBankCardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.BalanceDetailActivity
import com.mq.kiddo.partner.ui.main.manage.activity.BankListActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyBalanceActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyPaymentActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardBankcardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.NewMyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.main.manage.activity.PaymentDetailActivity
import com.mq.kiddo.partner.ui.main.manage.activity.WithdrawActivity
import com.mq.kiddo.partner.ui.main.manage.activity.WithdrawResultActivity
import com.mq.kiddo.partner.ui.main.manage.activity.ZunxiangDetailActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.fragment.WithdrawDialog
import com.mq.kiddo.partner.ui.main.manage.viewmodel.NewMyRewardViewModel
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.Setting
import com.qiyukf.unicorn.api.Unicorn
import com.wynsbin.vciv.VerificationCodeInputView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Funds, withdrawal, bank cards and rewards. 13811000001 has signed, 13811000002 not. */
@RunWith(RobolectricTestRunner::class)
class FundsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The screen that starts a job (the main page's tab, or the web page), as a plain activity. */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Signs in by SMS code as the login screen does, and keeps the profile the mine tab stores. */
    private fun signIn(phone: String) {
        // A code is requested first so the server has one to give back through smsCode; login then
        // uses it. runBlocking lets the test thread wait on the suspending calls.
        val entity = runBlocking {
            RetrofitHelper.loginApi.getLoginVerifyCode(mapOf("mobile" to phone))
            RetrofitHelper.loginApi.login(LoginRequestBody(phone = phone, captcha = backend.smsCode(phone)!!)).data!!
        }
        // Fills the Setting fields the app reads as its session. The profile carries only the id
        // and phone; the other fields keep UserEntity's defaults.
        Setting.token = entity.accessToken!!
        Setting.userId = entity.userId!!
        Setting.hasBind = true
        Setting.userInfo = UserEntity().apply { userId = entity.userId!!; mobile = phone }
    }

    /** The texts of [id] in each row the list shows. */
    private fun rows(list: RecyclerView, id: Int): List<String> {
        // Lays the list out at 1080 by 5000 px so the RecyclerView creates holders for its rows,
        // since nothing else lays out a list in these tests. Rows below 5000 px get no views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        // Rows without the view are skipped, so the result can be shorter than the item count.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Lays the list out first, so the holder at that position exists when it is looked up.
        rows(list, R.id.tv_type)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The list once it holds [count] items. */
    private fun listOf(from: Activity, id: Int, count: Int): RecyclerView {
        // This three-argument helper overloads the standard listOf only for an Activity, an id and
        // a count. String lists elsewhere in the file still build ordinary lists.
        val list = from.findViewById<RecyclerView>(id)
        waitFor { (list.adapter as BaseQuickAdapter<*, *>).data.size == count }
        // Asserted after the wait, so a timeout fails here with the expected and actual counts.
        assertEquals(count, (list.adapter as BaseQuickAdapter<*, *>).data.size)
        return list
    }

    private fun capital(): MyCapitalActivity = open(MyCapitalActivity::class.java, Intent(app, MyCapitalActivity::class.java)) // as the manage tab's 我的资金

    private fun balance(): MyBalanceActivity {
        val capital = capital()
        // Taps the capital screen's balance entry and builds the balance screen from the intent
        // that tap started.
        capital.findViewById<View>(R.id.container_balance).performClick()
        val balance = open(MyBalanceActivity::class.java, expect(capital, MyBalanceActivity::class.java))
        // The balance screen counts as loaded once both its amount and its first flow query have
        // arrived, because the tests read both.
        waitFor { text(balance, R.id.tv_settlement_amount).isNotEmpty() && backend.received("api/dist/data/queryDisAccountFlowCondition").isNotEmpty() }
        return balance
    }

    private fun payment(): MyPaymentActivity {
        val capital = capital()
        capital.findViewById<View>(R.id.container_payment).performClick()
        val payment = open(MyPaymentActivity::class.java, expect(capital, MyPaymentActivity::class.java))
        // Loaded once the freed amount reads ¥300.00, the value the server gives the signed
        // account before any withdrawal.
        waitFor { text(payment, R.id.tv_freed_payment) == "¥300.00" }
        return payment
    }

    /** The flow types each tab of a detail screen shows, tab by tab. */
    private fun tabs(detail: AppCompatActivity, count: Int) = (0 until count).map { tab ->
        detail.findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(tab, false)
        // Each tab page sends its own flow query, after the one sent before the detail screen
        // opened. Tab n is therefore loaded once n + 2 queries have arrived: tab 0 waits for 2,
        // tab 2 for 4.
        waitFor { backend.received("api/dist/data/queryDisAccountFlowCondition").size >= tab + 2 }
        // FragmentStateAdapter tags each page fragment with "f" plus its item id, which is the
        // position unless the adapter overrides getItemId.
        val page = detail.supportFragmentManager.findFragmentByTag("f$tab")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView_fragment)
        // The page's list fills only after its answer, hence the wait before the rows are read.
        waitFor { rows(page, R.id.tv_type).isNotEmpty() }
        rows(page, R.id.tv_type)
    }

    private fun withdrawScreen(from: Activity, button: Int): ActivityController<WithdrawActivity> {
        from.findViewById<View>(button).performClick()
        // The controller is returned, not just the activity, so a test can pause and resume the
        // screen.
        val controller = Robolectric.buildActivity(WithdrawActivity::class.java, expect(from, WithdrawActivity::class.java)).setup()
        // The screen counts as ready once the note text shows and the withdraw button is enabled.
        waitFor { text(controller.get(), R.id.tv_note).isNotEmpty() && controller.get().findViewById<View>(R.id.btn_withdraw).isEnabled }
        return controller
    }

    /** Types the amount and taps 立即提现; answers the dialog that opens (null if none). */
    private fun askWithdraw(screen: WithdrawActivity, amount: String): WithdrawDialog? {
        // setText runs the field's text watchers, as typing would.
        screen.findViewById<EditText>(R.id.et_amount).setText(amount)
        screen.findViewById<View>(R.id.btn_withdraw).performClick()
        // Only a dialog that has a view counts. When none opens within the wait, null is returned
        // and the caller decides whether that is expected.
        waitFor { dialog(screen)?.view != null }
        return dialog(screen)
    }

    private fun dialog(screen: AppCompatActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<WithdrawDialog>().lastOrNull { it.isAdded }

    private fun typeCode(dialog: WithdrawDialog, code: String) {
        // The whole code goes into the first EditText child of the input view.
        val input = dialog.requireView().findViewById<VerificationCodeInputView>(R.id.et_code_view)
        (0 until input.childCount).map { input.getChildAt(it) }.filterIsInstance<EditText>().first().setText(code)
    }

    /** Waits for the withdraw SMS code of [phone] and types it into the dialog. */
    private fun typeSentCode(dialog: WithdrawDialog, phone: String) {
        // The phone row turning visible marks the point where the dialog has asked for the code.
        // The code then typed is the one the server issued to that phone.
        waitFor { backend.smsCode(phone) != null && dialog.requireView().findViewById<View>(R.id.container_phone).visibility == View.VISIBLE }
        typeCode(dialog, backend.smsCode(phone)!!)
    }

    @Test
    fun balanceShowsAmountsFlowsAndDetailTabs() {
        signIn("13811000001")
        val balance = balance()
        // Amounts as the server holds them for the signed account before any withdrawal.
        assertEquals("¥128.50", text(balance, R.id.tv_unsettlement_amount))
        assertEquals("¥520.00", text(balance, R.id.tv_settlement_amount))
        // The helper waits for 5 flows; the standard listOf on the next line builds the expected
        // types.
        val flows = listOf(balance, R.id.recyclerView_balance, 5)
        assertEquals(listOf("订单佣金", "订单佣金", "退款扣回", "提现", "团购奖励"), rows(flows, R.id.tv_type))
        assertEquals("+38.00", rows(flows, R.id.tv_amount)[0])
        assertEquals(View.VISIBLE, balance.findViewById<View>(R.id.btn_all).visibility)
        // The first row's detail button starts the order screen with that flow's order id.
        row(flows, 0).findViewById<View>(R.id.btn_go_detail).performClick()
        assertEquals("O9001", expect(balance, OrderDetailActivity::class.java).getStringExtra("orderId"))
        assertFalse(row(flows, 3).findViewById<View>(R.id.btn_go_detail).isShown) // a withdrawal has no order
        // Triggers the toolbar's first menu item, which opens Unicorn. Unicorn's test hook then
        // reports the source it was opened with, here the screen's name.
        balance.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(balance.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).itemId, 0)
        assertEquals("MyBalanceActivity", Unicorn.getOpenedSourceForTest().sourceUrl)

        balance.findViewById<View>(R.id.btn_all).performClick()
        val detail = open(BalanceDetailActivity::class.java, expect(balance, BalanceDetailActivity::class.java))
        val tabs = detail.findViewById<TabLayout>(R.id.tablayout)
        // Three tabs; their titles are read straight from the TabLayout.
        assertEquals(listOf("全部", "交易", "提现"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val titles = tabs(detail, 3)
        // The three tabs show 6, 4 and 2 flows, and the last one holds only the two withdrawal
        // types.
        assertEquals(listOf(6, 4, 2), titles.map { it.size })
        assertEquals(listOf("提现", "提现退回"), titles[2])
    }

    @Test
    fun paymentShowsFrozenAndFreedAmountsAndItsDetail() {
        signIn("13811000001")
        val payment = payment()
        // The frozen amount sits beside the freed ¥300.00 that payment() waited for.
        assertEquals("¥80.00", text(payment, R.id.tv_freeze_payment))
        val flows = listOf(payment, R.id.recyclerView_balance, 5)
        assertEquals("+120.00", rows(flows, R.id.tv_price)[0])
        row(flows, 0).findViewById<View>(R.id.btn_go_detail).performClick()
        val order = expect(payment, OrderDetailActivity::class.java)
        assertEquals("O9101", order.getStringExtra("orderId"))
        // Payment flows also pass businessTypeId to the order screen, as a string.
        assertEquals("2", order.getStringExtra("businessTypeId"))
        payment.findViewById<View>(R.id.btn_all).performClick()
        val detail = open(PaymentDetailActivity::class.java, expect(payment, PaymentDetailActivity::class.java))
        val counts = tabs(detail, 4)
        // Four tabs: the second and fourth hold one flow each, and the third holds three.
        assertEquals(listOf(listOf("货款收入", "货款充值", "货款退款", "提现", "货款收入"), listOf("货款充值"), listOf("货款收入", "货款退款", "货款收入"), listOf("提现")), counts)
        withdrawScreen(payment, R.id.btn_withdraw_payment).get().let {
            // When opened from the payment screen, the withdraw screen's limit is the freed
            // payment and its intent type is 1.
            assertEquals("当前可提现总额¥300.00元", text(it, R.id.tv_usable_amount))
            assertEquals(1, it.intent.getIntExtra("type", 0))
        }
    }

    @Test
    fun withdrawFromBalanceShowsFeesSendsTheCodeAndLowersTheBalance() {
        signIn("13811000001")
        val balance = balance()
        val screen = withdrawScreen(balance, R.id.btn_withdraw).get()
        // The first card is the default, shown with its last four digits.
        assertEquals("中国工商银行（3333）", text(screen, R.id.tv_bank_name))
        assertEquals("提现申请提交后3个工作日内审核到账", text(screen, R.id.tv_note))
        // Asking for 100 opens the dialog with the fee and tax the server works out.
        val dialog = askWithdraw(screen, "100")!!
        val view = dialog.requireView()
        waitFor { view.findViewById<TextView>(R.id.tv_taxes).text.isNotEmpty() }
        assertEquals("¥0.60（0.6%）", view.findViewById<TextView>(R.id.tv_handling).text.toString())
        assertEquals("¥29.00（29%）", view.findViewById<TextView>(R.id.tv_taxes).text.toString())
        // 100 - 0.60 handling - 29.00 tax = 70.40 paid out, with handling at 0.6% and tax at 29%
        // of the amount.
        assertEquals("¥70.40", view.findViewById<TextView>(R.id.tv_withdraw_amount).text.toString())
        // Typing the full code submits the withdrawal without another tap.
        typeSentCode(dialog, "13811000001")
        // The hint names the last four digits of the signed-in phone.
        assertEquals("验证码已发送至0001的手机中", view.findViewById<TextView>(R.id.tv_send_hint).text.toString())
        val result = expect(screen, WithdrawResultActivity::class.java)
        assertTrue(result.getBooleanExtra("result", false))
        val sent = backend.lastBody("api/withdraw/initiateWithdraw")!!
        // The amount goes out in cents, so 100 becomes 10000. The handling fee goes out as a
        // string of cents, so 0.60 becomes "60".
        assertEquals(10000, sent["amount"].asInt)
        assertEquals("60", sent["handlingFee"].asString)
        assertEquals("6222021001112223333", sent["cardNumber"].asString)
        // The withdraw screen finishes once the result screen has been started.
        assertTrue(screen.isFinishing)
        val done = open(WithdrawResultActivity::class.java, result)
        assertEquals("提现成功", text(done, R.id.tv_status))
        // WithdrawSuccessEvent reloads the sum and the records, each with its own answer
        waitFor { text(balance, R.id.tv_settlement_amount) == "¥420.00" && rows(balance.findViewById(R.id.recyclerView_balance), R.id.tv_amount).firstOrNull() == "-100.00" }
        // 520.00 - 100 = 420.00, and the newest flow is the withdrawal itself.
        assertEquals("¥420.00", text(balance, R.id.tv_settlement_amount))
        assertEquals("-100.00", rows(listOf(balance, R.id.recyclerView_balance, 5), R.id.tv_amount)[0])
    }

    @Test
    fun withdrawAmountRulesAndAnotherCard() {
        signIn("13811000001")
        val screen = withdrawScreen(balance(), R.id.btn_withdraw).get()
        val amount = screen.findViewById<EditText>(R.id.et_amount)
        amount.setText("12.345")
        // The field keeps at most two decimals, so the third typed digit is dropped.
        assertEquals("12.34", amount.text.toString())
        // One amount under the minimum and one just over the 520.00 balance; each is refused with
        // its own toast and opens no dialog.
        for ((typed, told) in listOf("9.99" to "最小提现金额为10", "520.01" to "余额不足")) {
            amount.setText(typed)
            screen.findViewById<View>(R.id.btn_withdraw).performClick()
            toast(told)
            assertEquals(null, dialog(screen))
        }
        screen.findViewById<View>(R.id.tv_all_withdraw).performClick()
        // The take-all button fills in the whole balance.
        assertEquals("520.00", amount.text.toString())
        // Another card, picked on the bank list that the screen opens for a result.
        screen.findViewById<View>(R.id.view_select_bank).performClick()
        val pick = expect(screen, BankListActivity::class.java)
        val banks = open(BankListActivity::class.java, pick)
        // Tapping the second card picks it and finishes the list with a result.
        row(listOf(banks, R.id.recyclerView, 2), 1).performClick()
        assertTrue(banks.isFinishing)
        // Robolectric does not pass results between separately built activities, so the list's
        // result is handed to the withdraw screen by hand.
        shadowOf(screen).receiveResult(pick, shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        assertEquals("招商银行（7890）", text(screen, R.id.tv_bank_name))
        typeSentCode(askWithdraw(screen, "20")!!, "13811000001")
        expect(screen, WithdrawResultActivity::class.java)
        // The withdrawal goes to the card that was picked, not to the default.
        assertEquals("6225881234567890", backend.lastBody("api/withdraw/initiateWithdraw")!!["cardNumber"].asString)
    }

    @Test
    fun aWrongCodeCanBeTypedAgainAndPaymentIsWithdrawn() {
        signIn("13811000001")
        val payment = payment()
        val screen = withdrawScreen(payment, R.id.btn_withdraw_payment).get()
        // Withdraws 50 from the freed 300.00 payment.
        val dialog = askWithdraw(screen, "50")!!
        waitFor { backend.smsCode("13811000001") != null }
        val code = backend.smsCode("13811000001")!!
        // The send toast is waited for first, so the wrong-code toast that follows is the latest.
        toast("短信发送成功")
        // A code sure to differ from the one issued: ones if the issued code happens to be zeros,
        // zeros otherwise.
        typeCode(dialog, if (code == "000000") "111111" else "000000")
        toast("验证码错误")
        // The same dialog accepts the right code after a wrong one.
        typeCode(dialog, code)
        expect(screen, WithdrawResultActivity::class.java)
        // A withdrawal from payment is sent with withdrawType 1.
        assertEquals(1, backend.lastBody("api/withdraw/initiateWithdraw")!!["withdrawType"].asInt)
        // Opening the result screen with a successful result makes the payment screen reload:
        // 300.00 - 50 = 250.00.
        open(WithdrawResultActivity::class.java, Intent(app, WithdrawResultActivity::class.java).putExtra("result", true))
        waitFor { text(payment, R.id.tv_freed_payment) == "¥250.00" }
        assertEquals("¥250.00", text(payment, R.id.tv_freed_payment))
    }

    @Test
    fun aNetworkFailureInTheDialogIsToldNotCrashed() {
        signIn("13811000001")
        val screen = withdrawScreen(balance(), R.id.btn_withdraw).get()
        // Binds a free port and closes it at once, so connections to that port are refused.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("kiddo.api.url", "http://127.0.0.1:$closed/")
        // The app is pointed there only after the screen has loaded, so the first call to fail is
        // the dialog's.
        RetrofitHelper.init()
        askWithdraw(screen, "100")
        // The failure ends as a toast; the test passes if nothing throws.
        toast("网络连接失败，请检查网络")
    }

    @Test
    fun anUnsignedPartnerBindsSignsAndThenWithdraws() {
        // The second account has not signed.
        signIn("13811000002")
        val controller = withdrawScreen(balance(), R.id.btn_withdraw)
        val screen = controller.get()
        var dialog = askWithdraw(screen, "50")!!
        typeSentCode(dialog, "13811000002")
        // For this account, the sign warning replaces the code section once the code is typed.
        waitFor { dialog.requireView().findViewById<View>(R.id.cl_sign_warn).visibility == View.VISIBLE }
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.cl_message_code).visibility)
        // Binding: real name, id number and the phone's code.
        dialog.requireView().findViewById<View>(R.id.tv_sign_binding).performClick()
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.et_phone).setText("13811000002")
        view.findViewById<View>(R.id.tv_binding_confirm).performClick()
        // Confirming before a code has been sent is refused with a toast.
        toast("请输入验证码")
        view.findViewById<View>(R.id.btn_send_code).performClick()
        toast("短信发送成功") // the app's own send answered, so its toast can't come after the binding's
        // The code the server issued last to the phone, which is now the binding's own code.
        view.findViewById<EditText>(R.id.et_code).setText(backend.smsCode("13811000002"))
        view.findViewById<EditText>(R.id.et_name).setText("周二")
        view.findViewById<EditText>(R.id.et_id_card).setText("330106199202023456")
        view.findViewById<View>(R.id.tv_binding_confirm).performClick()
        toast("绑定成功")
        // The binding request carries the name that was typed.
        assertEquals("周二", backend.lastBody("api/dist/sign/binding")!!["realName"].asString)
        // Still not signed: the next try shows the panel again; signing opens the e-sign page.
        dialog = askWithdraw(screen, "50")!!
        typeSentCode(dialog, "13811000002")
        waitFor { dialog.requireView().findViewById<View>(R.id.cl_sign_warn).visibility == View.VISIBLE }
        dialog.requireView().findViewById<View>(R.id.tv_sign_sign).performClick()
        val page = expect(screen, WebViewActivity::class.java).getStringExtra("url")!!
        // The sign page is served by the same server, under esign/sign.
        assertTrue(page, page.startsWith(backend.url() + "esign/sign"))
        java.net.URL(page).readText() // the partner signs on that page
        // Pausing and resuming the screen makes it check the signing status again and close the
        // dialog.
        controller.pause().resume()
        waitFor { dialog.isRemoving || !dialog.isAdded }
        assertFalse(dialog.isAdded)
        // Now that the account has signed, its withdrawal goes through.
        typeSentCode(askWithdraw(screen, "50")!!, "13811000002")
        expect(screen, WithdrawResultActivity::class.java)
    }

    @Test
    fun bankCardsFromTheMineTabAreDeletedAndModified() {
        signIn("13811000001")
        // as the mine tab's 我的银行卡 opens it
        val banks = open(BankListActivity::class.java, Intent(app, BankListActivity::class.java).putExtra("arrowVisible", false))
        var list = listOf(banks, R.id.recyclerView, 2)
        assertEquals(listOf("中国工商银行（3333）", "招商银行（7890）"), rows(list, R.id.tv_bank_name))
        assertFalse(row(list, 0).findViewById<View>(R.id.iv_arrow).isShown)
        // A long press opens a confirm dialog for removing that card.
        row(list, 1).performLongClick()
        waitFor { banks.supportFragmentManager.fragments.any { it is DialogFragment } }
        val confirm = banks.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        confirm.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        toast("移除成功")
        // The list reloads to a single card.
        list = listOf(banks, R.id.recyclerView, 1)
        assertEquals("6225881234567890", backend.lastBody("api/bankcard/unboundBankCard")!!["cardNumber"].asString)
        // Modify: the pencil opens the card with the name, id and number fixed.
        row(list, 0).findViewById<View>(R.id.iv_modify).performClick()
        val edit = open(AddBankCardActivity::class.java, expect(banks, AddBankCardActivity::class.java))
        // The card number is shown in groups of four digits.
        assertEquals("6222 0210 0111 2223 333", text(edit, R.id.et_card))
        // The holder's name cannot be edited.
        assertFalse(edit.findViewById<View>(R.id.et_name).isEnabled)
        edit.findViewById<EditText>(R.id.et_phone).setText("13811000099")
        edit.findViewById<View>(R.id.btn_add_bank).performClick()
        waitFor { edit.isFinishing }
        // Saving finishes the edit screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val sent = backend.lastBody("api/bankcard/updateBankInfo")!!
        assertEquals("6222021001112223333", sent["cardNumber"].asString)
        // The card's branch code goes out unchanged alongside the new phone.
        assertEquals("102331000101", sent["subBankCode"].asString)
        // Handing the result back by hand makes the list reload.
        shadowOf(banks).receiveResult(Intent(banks, AddBankCardActivity::class.java), Activity.RESULT_OK, null)
        val cards = banks.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        // The reloaded first card carries the new phone, and the next edit intent passes it on in
        // its parcelable.
        waitFor { (cards.data[0] as BankListBean).mobile == "13811000099" }
        row(listOf(banks, R.id.recyclerView, 1), 0).findViewById<View>(R.id.iv_modify).performClick()
        assertEquals("13811000099", expect(banks, AddBankCardActivity::class.java).getParcelableExtra<BankListBean>("data")!!.mobile)
    }

    @Test
    fun aCardIsAddedWithItsBranchPickedFromTheSearch() {
        signIn("13811000002")
        // The second account starts with one card.
        val banks = open(BankListActivity::class.java, Intent(app, BankListActivity::class.java).putExtra("arrowVisible", false))
        listOf(banks, R.id.recyclerView, 1)
        // The add entry is the first row that has tv_add_bank, found after laying the list out.
        banks.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
            rows(rv, R.id.tv_bank_name)
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(R.id.tv_add_bank) }.first { it != null }.performClick()
        }
        val add = open(AddBankCardActivity::class.java, expect(banks, AddBankCardActivity::class.java))
        assertEquals("添加银行卡", text(add, R.id.tv_title_add_bank))
        // Each tap goes through tapAgain, because taps in a test come well within the click
        // guard's window.
        tapAgain(add.findViewById(R.id.et_web))
        // Validation runs field by field: the branch field needs the card number first, and saving
        // needs the name, then the phone.
        toast("请输入您的卡号")
        tapAgain(add.findViewById(R.id.btn_add_bank))
        toast("请输入您的姓名")
        add.findViewById<EditText>(R.id.et_name).setText("周二")
        add.findViewById<EditText>(R.id.et_id).setText("330106199202023456")
        add.findViewById<EditText>(R.id.et_card).setText("6222021001119999")
        // The typed number is shown in groups of four digits.
        assertEquals("6222 0210 0111 9999", text(add, R.id.et_card))
        tapAgain(add.findViewById(R.id.btn_add_bank))
        toast("请输入您的手机号")
        add.findViewById<EditText>(R.id.et_phone).setText("13811000002")
        add.findViewById<EditText>(R.id.et_bank).setText("中国工商银行")
        // With the bank and phone filled in, the branch field opens the search dialog.
        tapAgain(add.findViewById(R.id.et_web))
        waitFor { add.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        val search = add.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        search.findViewById<EditText>(R.id.editText_bank).setText("杭州")
        search.findViewById<View>(R.id.btn_search).performClick()
        val found = search.findViewById<RecyclerView>(R.id.recyclerView_add_bank)
        // The search answers with two branches; the wait lays the list out each round until both
        // rows exist.
        waitFor { rows(found, R.id.tv_pop_bank).size == 2 }
        assertEquals(listOf("中国工商银行杭州西湖支行", "中国工商银行杭州滨江支行"), rows(found, R.id.tv_pop_bank))
        found.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Picking the second branch writes its name into the field.
        assertEquals("中国工商银行杭州滨江支行", text(add, R.id.et_web))
        tapAgain(add.findViewById(R.id.btn_add_bank))
        waitFor { add.isFinishing }
        // The picked branch's code goes out with the new card.
        assertEquals("102331000102", backend.lastBody("api/bankcard/bindingBankCard")!!["subBankCode"].asString)
        shadowOf(banks).receiveResult(Intent(banks, AddBankCardActivity::class.java), Activity.RESULT_OK, null)
        // After the reload, the account's earlier card comes first and the new one after it.
        assertEquals(listOf("中国建设银行（1112）", "中国工商银行（9999）"), rows(listOf(banks, R.id.recyclerView, 2), R.id.tv_bank_name))
    }

    @Test
    fun myRewardAsksForACardAndChangesIt() {
        signIn("13811000001")
        MyRewardActivity.open(host) // as the manage tab's 我的奖励 opens it while REWARD_H5 is off
        val reward = open(MyRewardActivity::class.java, expect(host, MyRewardActivity::class.java))
        // Two rewards: the first is still being counted and shows an estimated amount, the second
        // is settled.
        val rewards = listOf(reward, R.id.rv_my_reward, 2)
        assertEquals(listOf("统计中", "已结算"), rows(rewards, R.id.tv_state))
        assertEquals("预计¥368.00", rows(rewards, R.id.tv_reward)[0])
        // The TIP dialog shows only after the screen's own loading, hence the wait. Its action
        // opens the card list with the REWARD extra set.
        waitFor { reward.supportFragmentManager.findFragmentByTag("TIP") != null }
        (reward.supportFragmentManager.findFragmentByTag("TIP") as DialogFragment).dialog!!.findViewById<View>(R.id.tv_todo).performClick()
        val pick = expect(reward, BankListActivity::class.java)
        assertTrue(pick.getBooleanExtra("REWARD", false))
        val banks = open(BankListActivity::class.java, pick)
        // Picking the first card binds it, which a toast confirms, and finishes the list.
        row(listOf(banks, R.id.recyclerView, 2), 0).performClick()
        toast("奖励发放银行卡绑定成功")
        assertTrue(banks.isFinishing)
        // The list's result is handed back by hand, as between any two separately built
        // activities.
        shadowOf(reward).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).resultIntent)
        reward.findViewById<View>(R.id.iv_bank).performClick()
        val card = open(MyRewardBankcardActivity::class.java, expect(reward, MyRewardBankcardActivity::class.java))
        assertEquals("中国工商银行", text(card, R.id.tv_bank))
        card.findViewById<View>(R.id.tv_change).performClick()
        val change = expect(card, BankListActivity::class.java)
        val again = open(BankListActivity::class.java, change)
        val list = listOf(again, R.id.recyclerView, 2)
        // Picking the card that is already bound is refused with a toast and leaves the list open;
        // picking the other card changes it.
        row(list, 0).performClick()
        toast("该银行卡已绑定为奖励发放银行卡")
        row(list, 1).performClick()
        toast("奖励发放银行卡更换成功")
        shadowOf(card).receiveResult(change, Activity.RESULT_OK, shadowOf(again).resultIntent)
        assertEquals("招商银行", text(card, R.id.tv_bank))
        // The change request names the card picked second.
        assertEquals("6225881234567890", backend.lastBody("api/teamReward/updateTeamRewardUserBankCard")!!["cardNumber"].asString)
    }

    @Test
    fun monthRewardPageShowsThePageAndTheRewardCard() {
        signIn("13811000001")
        val url = "${Constant.COMMON_WEB_URL}monthReward?token=${Setting.token}" // as the manage tab builds it
        NewMyRewardActivity.open(host, url)
        val page = open(NewMyRewardActivity::class.java, expect(host, NewMyRewardActivity::class.java))
        // Observed right after opening, so the first answer is counted.
        val card = answers(ViewModelProvider(page)[NewMyRewardViewModel::class.java].myRewardBankCard)
        // The web view loads exactly the URL the screen was opened with.
        assertEquals(url, shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        waitFor { card() > 0 } // no card yet: the page shows 未设置 before and after its answer
        assertEquals("未设置", text(page, R.id.tv_reward_bank))
        page.findViewById<View>(R.id.tv_reward_bank).performClick()
        val pick = expect(page, BankListActivity::class.java)
        val banks = open(BankListActivity::class.java, pick)
        row(listOf(banks, R.id.recyclerView, 2), 1).performClick()
        waitFor { banks.isFinishing }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).resultIntent)
        // The label shows the bank name with the card's last four digits.
        assertEquals("招商银行（7890）", text(page, R.id.tv_reward_bank))
        // Opened again, the page reads the card back from the backend.
        NewMyRewardActivity.open(host, url)
        val reopened = open(NewMyRewardActivity::class.java, expect(host, NewMyRewardActivity::class.java))
        // The reopened page gets the card from its own query, so the test waits for the label to
        // change.
        waitFor { text(reopened, R.id.tv_reward_bank) != "未设置" }
        assertEquals("招商银行（7890）", text(reopened, R.id.tv_reward_bank))
    }

    @Test
    fun cycleCardFlowsOpenTheirOrders() {
        signIn("13811000001")
        ZunxiangDetailActivity.start(host, "ZX2026001") // as the web page's openPage type 48 does
        val detail = open(ZunxiangDetailActivity::class.java, expect(host, ZunxiangDetailActivity::class.java))
        val list = listOf(detail, R.id.recyclerView, 2)
        // Two flows, both shown as gains.
        assertEquals(listOf("+18.80", "+9.90"), rows(list, R.id.tv_money))
        row(list, 1).findViewById<View>(R.id.btn_go_detail).performClick()
        // The second row's detail button opens that flow's order.
        assertEquals("O9202", expect(detail, OrderDetailActivity::class.java).getStringExtra("orderId"))
        ZunxiangDetailActivity.start(host, "ZX-NONE")
        open(ZunxiangDetailActivity::class.java, expect(host, ZunxiangDetailActivity::class.java))
        // A card number the server does not know still sends its query, and the second query
        // recorded carries that number.
        waitFor { backend.received("api/dist/data/cycleCardFlowList").size == 2 }
        assertEquals("ZX-NONE", backend.lastBody("api/dist/data/cycleCardFlowList")!!["cardNo"].asString)
    }
}
