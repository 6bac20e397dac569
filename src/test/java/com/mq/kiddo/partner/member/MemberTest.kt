/*
 * Drives the member centre, the upgrade cashier, the offline-transfer screens and the invite pages
 * under Robolectric, against the `backend` that AppTest provides. Most tests first call signIn,
 * which makes the real SMS-login requests and fills Setting the way the app does after a login, so
 * every screen opens already signed in. The centre's web page is reached through page(), which
 * unwraps the SDK WebView into a shadowed platform WebView. bridge() then fetches the object
 * registered as KDLSNative, so a test can call the page's native methods directly. An upgrade goes
 * from order() to UpdateGradeOrderActivity and then PayResultActivity; wechatAnswers plays
 * WeChat's reply back through WXPayEntryActivity, and grade() checks whether the backend counted
 * the payment.
 */
package com.mq.kiddo.partner.member

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask
import androidx.lifecycle.ViewModelProvider
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.expect
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.answers
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.post
import com.mq.kiddo.partner.text
import com.mq.kiddo.partner.toast
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.member.activity.AuditActivity
import com.mq.kiddo.partner.ui.member.activity.InviteActivity
import com.mq.kiddo.partner.ui.member.activity.MemberCenterActivity
import com.mq.kiddo.partner.ui.member.activity.MemberCenterForNormalActivity
import com.mq.kiddo.partner.ui.member.activity.PayResultActivity
import com.mq.kiddo.partner.ui.member.activity.TransferActivity
import com.mq.kiddo.partner.ui.member.activity.TransferSuccessActivity
import com.mq.kiddo.partner.ui.member.activity.UpdateActivity
import com.mq.kiddo.partner.ui.member.dialog.DialogShare
import com.mq.kiddo.partner.ui.member.viewmodel.MemberCenterForNormalViewModel
import com.mq.kiddo.partner.ui.member.viewmodel.MemberCenterViewModel
import com.mq.kiddo.partner.ui.member.viewmodel.UpdateViewModel
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.wxapi.UpdateGradeOrderActivity
import com.mq.kiddo.partner.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MemberTest : AppTest() {
    /**
     * A getter, so each use returns the application Robolectric built for the test now running,
     * not one kept from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs the user of [phone] in and keeps what the app keeps after an SMS login. */
    private fun signIn(phone: String) {
        // The code is requested first so the backend holds one for this phone; smsCode then reads
        // it back to fill the captcha of the login request.
        post("api/user/verify/sendLoginVerifyCode", """{"mobile":"$phone"}""")
        val login = post("api/user/login/login", """{"phone":"$phone","captcha":"${backend.smsCode(phone)}"}""").getAsJsonObject("data")
        // Screens read their session from Setting, so the login answer's token, nick and grade
        // code are copied there. The expected centre URL later in this file shows that userId and
        // invitationCode from userInfo end up in page URLs.
        Setting.token = login["accessToken"].asString
        Setting.nickName = login["nick"].asString
        Setting.gradeCode = login["gradeCode"].asString
        Setting.hasBind = true
        Setting.userInfo = UserEntity().apply {
            userId = login["userId"].asString; invitationCode = login["invitationCode"].asString; mobile = phone
        }
    }

    /** The grade the backend answers the app's getDistUserInfo with. */
    private fun grade() = post("api/dist/user/getDistUserInfo").getAsJsonObject("data")["gradeCode"].asInt

    /** A transfer record as TransferActivity sends it. */
    private fun transfer(payType: String) = post("api/offlineRemit/manualTransferRequest",
        """{"accountName":"林晓","cardNumber":"6222000011112222","amount":39900.0,"bankName":"工商银行","resources":"${backend.url()}kiddo/a_1.jpg","payType":"$payType","type":0}""")

    /**
     * findViewById returns the SDK WebView; its view property is the platform WebView that
     * Robolectric shadows, which records loaded URLs, evaluated scripts and registered JavaScript
     * interfaces.
     */
    private fun page(activity: Activity, id: Int) = shadowOf(activity.findViewById<com.tencent.smtt.sdk.WebView>(id).view as android.webkit.WebView)

    /**
     * open() gives an already created and shown activity, built from the default intent for the
     * class.
     */
    private fun centre(): MemberCenterActivity = open(MemberCenterActivity::class.java)

    /**
     * The page calls native code through this object; tests call its methods with the JSON the
     * page would pass, or null where the method ignores its argument.
     */
    private fun bridge(centre: MemberCenterActivity) =
        page(centre, R.id.web_member_center).getJavascriptInterface("KDLSNative") as MemberCenterActivity.MyJavascriptInterface

    /** Signs the member in and orders an upgrade on the centre's page (the top grade, or the shop keeper's with [kb]). */
    private fun order(kb: Boolean = false): Pair<MemberCenterActivity, Intent> {
        // The member phone used across this file; the expected URLs show the backend gives it
        // userId 13001 and invitation code KD13001.
        signIn("13900000131")
        val centre = centre()
        // payUpdateKB commits the shop-keeper order and payUpdate the top grade; both end by
        // starting the cashier, whose intent is returned so the caller can open it.
        if (kb) bridge(centre).payUpdateKB(null) else bridge(centre).payUpdate(null)
        // expect() takes the intent the centre started and checks its target class; the centre
        // stays alive so tests can check later whether it finishes.
        return centre to expect(centre, UpdateGradeOrderActivity::class.java)
    }

    /** WeChat answers a payment made with the cashier's extData as it would: an intent to WXPayEntryActivity. */
    private fun wechatAnswers(errCode: Int) {
        // MMessageActV2 sends an intent built from these args; the target class makes it land on
        // WXPayEntryActivity inside this app.
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            // WXPayEntryActivity checks this token; the same value goes into the wx_token_key
            // extra below so that the check passes.
            token = "com.tencent.mm.openapi.token"
            content = "weixin://sendresp?appid=" + Constant.WX_API
            // extData names the cashier class, so the entry activity can tell the reply belongs to
            // an upgrade payment; errCode is the value under test.
            bundle = android.os.Bundle().also { PayResp().apply { this.errCode = errCode; extData = UpdateGradeOrderActivity::class.java.name }.toBundle(it) }
        }
        // send() only starts an activity, so the started intent is taken from the application
        // shadow and opened by hand.
        MMessageActV2.send(app, args)
        val entry = open(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
        // The entry activity passes the reply on and finishes at once, whatever the errCode.
        assertTrue(entry.isFinishing)
    }

    /**
     * Follows the real route from the mine tab into the centre, then checks how the bridge answers
     * the page and that the centre reloads after leaving its page.
     */
    @Test
    fun memberCentreFromTheMineTab() {
        signIn("13900000131")
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        // The upgrade row is not in place right after the tab click, so the test waits for it to
        // appear before clicking.
        waitFor { main.findViewById<View?>(R.id.layout_member_upgrade) != null }
        main.findViewById<View>(R.id.layout_member_upgrade).performClick()
        // Built through a controller instead of open() so the same instance can be paused and
        // resumed at the end.
        val controller = Robolectric.buildActivity(MemberCenterActivity::class.java, expect(main, MemberCenterActivity::class.java)).setup()
        val centre = controller.get()
        val page = page(centre, R.id.web_member_center)
        // For this member the URL holds the current token, type=2, the userId and invitation code
        // from the login answer, and a version.
        assertEquals("${Constant.MEMBER_CENTER_URL}?token=${Setting.token}&type=2&userId=13001&invitationCode=KD13001&version=1.3.2", page.lastLoadedUrl)
        // The page asks for data through the bridge; the app answers through kiddolEmit.
        bridge(centre).getToken(null)
        // The bridge answers later rather than inside the call, so the test waits until some
        // script has been evaluated.
        waitFor { page.lastEvaluatedJavascript != null }
        assertEquals("javascript:kiddolEmit('getToken','${Setting.token}')", page.lastEvaluatedJavascript)
        bridge(centre).getUserPhone(null)
        // A script from getToken is already there, so this wait looks for the method name instead
        // of for a non-null value.
        waitFor { page.lastEvaluatedJavascript.contains("getUserPhone") }
        assertEquals("javascript:kiddolEmit('getUserPhone','13900000131')", page.lastEvaluatedJavascript)
        bridge(centre).jumpToMyFund(null)
        expect(centre, MyCapitalActivity::class.java)
        // No transfer record yet: checking the progress opens nothing.
        val record = answers(ViewModelProvider(centre)[MemberCenterViewModel::class.java].queryOfflineRemitBean)
        bridge(centre).checkProgress("""{"payType":"1"}""")
        waitFor { record() > 0 }
        // The payType passed by the page reaches the record query unchanged.
        assertEquals("1", backend.lastBody("api/offlineRemit/queryOfflineRemitRecord")!!["payType"].asString)
        // With no record there is nothing to show, so no screen is started.
        assertEquals(null, next(centre))
        // The page went elsewhere; back on the screen, the centre is loaded again.
        centre.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_member_center).loadUrl("about:blank")
        bridge(centre).getToken(null) // another site gets no token
        shadowOf(Looper.getMainLooper()).idle() // the bridge answers on the main thread
        // The last script is still the getUserPhone answer, which proves getToken evaluated
        // nothing once the page was not the centre.
        assertEquals("javascript:kiddolEmit('getUserPhone','13900000131')", page.lastEvaluatedJavascript)
        // Resume reloads the centre URL, so the centre shows again after the page had left.
        controller.pause().resume()
        assertTrue(page.lastLoadedUrl.startsWith(Constant.MEMBER_CENTER_URL))
    }

    /**
     * An order for the top grade is sent to Alipay and comes back unpaid; WeChat pay fails without
     * WeChat installed; a second order, for the shop keeper, is answered by a cancelled WeChat
     * reply.
     */
    @Test
    fun upgradeOrdersGoToTheCashierAndStayUnpaid() {
        val (centre, order) = order()
        // payUpdate commits gradeType 3 and hands the cashier payType 1; the second order below
        // gets payType 2 and price 399.00.
        assertEquals("3", backend.lastBody("api/dist/user/commitSeniorGradeOrder")!!["gradeType"].asString)
        assertEquals("1", order.getStringExtra("payType"))
        val cashier = open(UpdateGradeOrderActivity::class.java, order)
        // The cashier shows the price with a currency sign and two decimals, 1999.00 for this
        // grade.
        assertEquals("¥1999.00", text(cashier, R.id.tv_amount))
        // Alipay is the channel selected when the cashier opens (payChannelType 0 below). With no
        // result status preset on PayTask, the payment is not a success, so payResult is false.
        cashier.findViewById<View>(R.id.btn_pay).performClick()
        val result = expect(cashier, PayResultActivity::class.java)
        assertFalse(result.getBooleanExtra("payResult", true))
        val pay = backend.lastBody("api/dist/user/paySeniorGrade")!!
        assertEquals(order.getStringExtra("orderId"), pay["orderId"].asString)
        assertEquals(0, pay["payChannelType"].asInt)
        // The order info handed to Alipay begins with the same order id and the amount 1999.00.
        assertTrue(PayTask.getLastOrderInfoForTest().startsWith("out_trade_no=${order.getStringExtra("orderId")}&total_amount=1999.00"))
        // The backend has no payment, so the grade is still 1.
        assertEquals(1, grade())
        // WeChat pay needs WeChat installed.
        cashier.findViewById<View>(R.id.rb_wx).performClick()
        cashier.findViewById<View>(R.id.btn_pay).performClick()
        // This toast appears instead of a payment when WeChat is chosen but not installed.
        toast("您未安装相关应用")
        // A second order, for the shop-keeper grade.
        bridge(centre).payUpdateKB(null)
        val second = expect(centre, UpdateGradeOrderActivity::class.java)
        // Each commit creates a new order, so the ids differ.
        assertTrue(second.getStringExtra("orderId") != order.getStringExtra("orderId"))
        assertEquals("399.00", second.getStringExtra("payPrice"))
        assertEquals("2", second.getStringExtra("payType"))
        // WeChat's answer for the cashier (cancelled) comes back through WXPayEntryActivity.
        val cashier2 = open(UpdateGradeOrderActivity::class.java, second)
        // WXPayEntryActivity passes the -2 reply to the cashier now open, and the cashier starts a
        // failed PayResultActivity.
        wechatAnswers(-2)
        assertFalse(expect(cashier2, PayResultActivity::class.java).getBooleanExtra("payResult", true))
    }

    /**
     * A successful Alipay result closes both the cashier and the centre, but the grade changes
     * only once the backend records the order as paid; after that the same order is refused.
     */
    @Test
    fun aPaidUpgradeRaisesTheGradeOnceTheBackendKnows() {
        val (centre, order) = order(kb = true)
        val cashier = open(UpdateGradeOrderActivity::class.java, order)
        // Sets the status the next PayTask call will return; with this status the cashier treats
        // the payment as a success.
        PayTask.setNextResultStatusForTest("9000")
        cashier.findViewById<View>(R.id.btn_pay).performClick()
        assertTrue(expect(cashier, PayResultActivity::class.java).getBooleanExtra("payResult", false))
        assertTrue(cashier.isFinishing)
        assertTrue(centre.isFinishing)
        // The client result alone does not change the grade: 1 before markOrderPaid, 2 after it, 2
        // being the shop-keeper grade that payUpdateKB ordered.
        assertEquals(1, grade())
        backend.markOrderPaid(order.getStringExtra("orderId"))
        assertEquals(2, grade())
        // The paid order can't be paid again.
        val again = open(UpdateGradeOrderActivity::class.java, order)
        again.findViewById<View>(R.id.btn_pay).performClick()
        toast("订单已支付")
    }

    /**
     * reservePayCustom lets the page pay an existing order by its id and channel. payChannelType
     * is accepted both as the string "0" and as the numbers 1 and 0.
     */
    @Test
    fun thePagePaysAnOrderItself() {
        val (centre, order) = order()
        val orderId = order.getStringExtra("orderId")
        val page = page(centre, R.id.web_member_center)
        // The page is first moved away so that a reload by the centre can be detected.
        centre.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_member_center).loadUrl("about:blank")
        bridge(centre).reservePayCustom("""{"orderId":"$orderId","payChannelType":"0"}""")
        // An unpaid Alipay result makes the centre reload its page instead of closing.
        waitFor { page.lastLoadedUrl.startsWith(Constant.MEMBER_CENTER_URL) } // unpaid: the page is loaded again
        assertTrue(PayTask.getLastOrderInfoForTest().startsWith("out_trade_no=$orderId&"))
        assertFalse(centre.isFinishing)
        assertEquals(1, grade())
        // WeChat: the sign goes to WeChat, whose answer (cancelled, then paid) comes back to the page's screen.
        val signs = answers(ViewModelProvider(centre)[MemberCenterViewModel::class.java].wechatData)
        // Channel 1 sends the order to WeChat: the screen fetches a sign from paySeniorGrade and
        // hands it on.
        bridge(centre).reservePayCustom("""{"orderId":"$orderId","payChannelType":1}""")
        waitFor { signs() == 1 } // the screen has the sign and has handed it to WeChat
        // The WeChat request carries appIdType 3.
        assertEquals(3, backend.lastBody("api/dist/user/paySeniorGrade")!!["appIdType"].asInt)
        wechatAnswers(-2)
        // The cancelled reply is sent to the centre's screen, which starts a failed
        // PayResultActivity.
        assertFalse(expect(centre, PayResultActivity::class.java).getBooleanExtra("payResult", true))
        bridge(centre).reservePayCustom("""{"orderId":"$orderId","payChannelType":1}""")
        waitFor { signs() == 2 }
        // Three pay requests for one order so far: the Alipay one and the two WeChat ones.
        assertEquals(3, backend.received("api/dist/user/paySeniorGrade").size)
        wechatAnswers(0)
        assertTrue(expect(centre, PayResultActivity::class.java).getBooleanExtra("payResult", false))
        // A paid WeChat reply makes the centre finish.
        assertTrue(centre.isFinishing)
        // Alipay paid, from a second centre.
        val again = centre()
        PayTask.setNextResultStatusForTest("9000")
        bridge(again).reservePayCustom("""{"orderId":"$orderId","payChannelType":0}""")
        waitFor { again.isFinishing }
        assertTrue(again.isFinishing)
    }

    /**
     * A paid result counts down and then opens MainActivity; a failed result offers an offline
     * transfer with the same payType, or closing.
     */
    @Test
    fun payResultCountsDownOrOffersATransfer() {
        signIn("13900000131")
        val paid = open(PayResultActivity::class.java, Intent(app, PayResultActivity::class.java).putExtra("payResult", true).putExtra("payType", "1"))
        assertEquals("支付成功", text(paid, R.id.tv_pay_result))
        // Nothing starts after three seconds, and MainActivity starts by six, so the countdown
        // ends between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(null, next(paid))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        expect(paid, MainActivity::class.java)
        val failed = open(PayResultActivity::class.java, Intent(app, PayResultActivity::class.java).putExtra("payResult", false).putExtra("payType", "2"))
        assertEquals("支付失败", text(failed, R.id.tv_pay_result))
        // The right button starts TransferActivity, carrying the payType the result screen was
        // given.
        failed.findViewById<Button>(R.id.btn_right).performClick()
        assertEquals("2", expect(failed, TransferActivity::class.java).getStringExtra("payType"))
        // The left button just closes the result screen.
        failed.findViewById<Button>(R.id.btn_left).performClick()
        assertTrue(failed.isFinishing)
    }

    /**
     * The transfer form is checked field by field, the receipt is picked and uploaded, the record
     * is sent, and the centre's progress check then shows the pending record, read only.
     */
    @Test
    fun anOfflineTransferWithItsReceipt() {
        signIn("13900000131")
        val screen = open(TransferActivity::class.java, Intent(app, TransferActivity::class.java).putExtra("payType", "2"))
        // The amount and the receiving card load from the backend for payType 2, so the test waits
        // for them.
        waitFor { text(screen, R.id.tv_amount) == "¥399.00" }
        assertEquals("¥399.00", text(screen, R.id.tv_amount))
        assertEquals("6214830000000399", text(screen, R.id.tv_card))
        val commit = screen.findViewById<Button>(R.id.btn_commit)
        // On an empty form the first check is the account name.
        commit.performClick()
        toast("请输入打款账户姓名")
        screen.findViewById<EditText>(R.id.et_account_name).setText("林晓")
        screen.findViewById<EditText>(R.id.et_card_num).setText("6222000011112222")
        // A bank name of only spaces is refused, so the check trims the text before testing it.
        screen.findViewById<EditText>(R.id.et_bank_name).setText("  ")
        commit.performClick()
        toast("请输入打款银行")
        screen.findViewById<EditText>(R.id.et_bank_name).setText("工商银行")
        commit.performClick()
        // With every text field filled, the form stops at the missing receipt image.
        toast("请上传转账截图")
        // The receipt photo, picked from the gallery.
        val photo = File(app.cacheDir, "receipt.png")
        // A real 60×80 PNG is written so the screen has an image file to read after the pick.
        FileOutputStream(photo).use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Storage permissions are granted so the picker runs without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.iv_select_pic).performClick()
        // The photo dialog is a DialogFragment tagged PHOTO; its view exists only after the
        // fragment transaction runs.
        waitFor { screen.supportFragmentManager.findFragmentByTag("PHOTO")?.view != null }
        (screen.supportFragmentManager.findFragmentByTag("PHOTO") as DialogFragment).requireView().findViewById<View>(R.id.tv_pick_photo).performClick()
        var pick: Intent? = null
        // The pick intent is not started right after the click, so next() is polled until it
        // shows.
        waitFor { pick = next(screen); pick != null }
        assertEquals(Intent.ACTION_PICK, pick!!.action)
        // Stands for the gallery returning the file's URI to the request the screen made.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        commit.performClick()
        val success = expect(screen, TransferSuccessActivity::class.java)
        val sent = backend.lastBody("api/offlineRemit/manualTransferRequest")!!
        assertEquals("林晓", sent["accountName"].asString)
        assertEquals("2", sent["payType"].asString)
        // 39900.0 is the amount the form sends for this payType; it is not the 399.00 shown on
        // screen.
        assertEquals(39900.0, sent["amount"].asDouble, 0.0)
        // The resources URL ends in the object key, and the backend keeps the uploaded bytes under
        // that key.
        val key = sent["resources"].asString.substringAfterLast("/")
        assertNotNull("receipt not stored", backend.`object`(key))
        // The success screen opens with the intent the form started and states the review time.
        assertTrue(open(TransferSuccessActivity::class.java, success).findViewById<TextView>(R.id.tv_day).text.startsWith("我们将在2个工作日内完成审核"))
        // The pending record: the page's progress check shows it, read only.
        val centre = centre()
        bridge(centre).checkProgress("""{"payType":"2"}""")
        // A pending record makes checkProgress start TransferActivity, which fills its fields from
        // the record.
        val pending = open(TransferActivity::class.java, expect(centre, TransferActivity::class.java))
        assertEquals("审核中", text(pending, R.id.btn_commit))
        // While the record is in review, the button shows the review state and cannot be pressed.
        assertFalse(pending.findViewById<Button>(R.id.btn_commit).isEnabled)
        assertEquals("工商银行", text(pending, R.id.et_bank_name))
    }

    /**
     * Records are posted straight to the backend and then audited: payType 1 approved, payType 2
     * rejected with a reason. checkProgress routes audited records to AuditActivity.
     */
    @Test
    fun auditedTransfersShowTheirResult() {
        signIn("13900000131")
        transfer("1")
        transfer("2")
        backend.auditTransfer("13001", 1, true, "")
        backend.auditTransfer("13001", 2, false, "转账金额不符")
        // After the approval, grade() answers 3.
        assertEquals(3, grade())
        val centre = centre()
        // payType is a JSON number here, which checkProgress accepts as well as the string form.
        bridge(centre).checkProgress("""{"payType":2}""")
        val rejected = open(AuditActivity::class.java, expect(centre, AuditActivity::class.java))
        assertEquals("审核驳回", text(rejected, R.id.tv_status))
        assertEquals("转账金额不符", text(rejected, R.id.tv_reason))
        // Remitting again starts a new TransferActivity and marks the old record with
        // processEndFlag 1.
        rejected.findViewById<Button>(R.id.btn_remit).performClick()
        assertEquals("2", expect(rejected, TransferActivity::class.java).getStringExtra("payType"))
        assertEquals(1, backend.lastBody("api/offlineRemit/updateOfflineRemitRecord")!!["processEndFlag"].asInt)
        bridge(centre).checkProgress("""{"payType":"1"}""")
        val approved = open(AuditActivity::class.java, expect(centre, AuditActivity::class.java))
        assertEquals("审核成功", text(approved, R.id.tv_status))
        // An approved record has no remit button.
        assertEquals(View.GONE, approved.findViewById<Button>(R.id.btn_remit).visibility)
    }

    /**
     * A user with no member grade gets MemberCenterForNormalActivity. Each resume re-reads the
     * user info; once the order is paid it stores the new grade in Setting and opens MainActivity.
     * Leaving without an upgrade signs the user out.
     */
    @Test
    fun theNonMemberCentreWaitsForAPaidUpgrade() {
        signIn("13900000132")
        val controller: ActivityController<MemberCenterForNormalActivity> = Robolectric.buildActivity(MemberCenterForNormalActivity::class.java).setup()
        val screen = controller.get()
        // This centre's URL has no type parameter, unlike the member centre's.
        assertEquals("${Constant.MEMBER_CENTER_URL}?token=${Setting.token}&userId=13002&invitationCode=KD13002&version=1.3.2",
            page(screen, R.id.web_member_center).lastLoadedUrl)
        val bridge = page(screen, R.id.web_member_center).getJavascriptInterface("KDLSNative") as MemberCenterForNormalActivity.MyJavascriptInterface
        bridge.payUpdateKB(null)
        val order = expect(screen, UpdateGradeOrderActivity::class.java)
        assertEquals("2", order.getStringExtra("payType"))
        val grade = answers(ViewModelProvider(screen)[MemberCenterForNormalViewModel::class.java].distUserInfoResult)
        // The first user-info answer shows no upgrade yet, so the screen stays open.
        waitFor { grade() > 0 }
        assertFalse(screen.isFinishing)
        backend.markOrderPaid(order.getStringExtra("orderId"))
        // Resume asks for the user info again; this time the paid order has raised the grade.
        controller.pause().resume()
        expect(screen, MainActivity::class.java)
        assertTrue(screen.isFinishing)
        // The new grade code goes both into Setting.gradeCode and into the stored user.
        assertEquals("2", Setting.gradeCode)
        assertEquals("2", Setting.userInfo.gradeCode)
        // Leaving the centre without upgrading signs the user out.
        val other = open(MemberCenterForNormalActivity::class.java)
        other.onBackPressed()
        expect(other, PhoneLoginActivity::class.java)
        // The back press clears the token before starting the login screen.
        assertEquals("", Setting.token)
    }

    /**
     * UpdateActivity's button depends on the offline-transfer record. With none it orders the top
     * grade at 1999.00; with a pending one it shows progress in TransferActivity; with a rejected
     * one it opens AuditActivity.
     */
    @Test
    fun theUpgradePageButtonFollowsTheTransferRecord() {
        signIn("13900000131")
        val controller = Robolectric.buildActivity(UpdateActivity::class.java, Intent(app, UpdateActivity::class.java).putExtra("level", "2").putExtra("invite", "1")).setup()
        val screen = controller.get()
        val record = answers(ViewModelProvider(screen)[UpdateViewModel::class.java].queryOfflineRemitBean)
        // The level and invite extras become the page's level and isInvite parameters.
        assertEquals("${Constant.INVITE_URL}?token=${Setting.token}&level=2&isInvite=1", page(screen, R.id.webView).lastLoadedUrl)
        waitFor { record() > 0 } // none yet: the button reads 立即升级 before and after
        assertEquals("立即升级", text(screen, R.id.btn_update))
        screen.findViewById<Button>(R.id.btn_update).performClick()
        assertEquals("1999.00", expect(screen, UpdateGradeOrderActivity::class.java).getStringExtra("payPrice"))
        // The record is posted directly; the screen learns of it only after the resume below
        // queries again.
        transfer("2")
        controller.pause().resume()
        waitFor { text(screen, R.id.btn_update) == "查看进度" }
        screen.findViewById<Button>(R.id.btn_update).performClick()
        assertEquals("2", expect(screen, TransferActivity::class.java).getStringExtra("payType"))
        backend.auditTransfer("13001", 2, false, "截图不清晰")
        // The count is taken before the resume, so the wait below needs a fresh answer. Without
        // it, the answer already in hand would count as one.
        val seen = record()
        controller.pause().resume()
        waitFor { record() > seen } // the record is asked for again and answered
        screen.findViewById<Button>(R.id.btn_update).performClick()
        assertEquals("2", expect(screen, AuditActivity::class.java).getStringExtra("payType"))
    }

    /**
     * Both screens' bridges accept inviteUpgrade. For each goods id a SHARE dialog shows the goods
     * name and a QR code fetched with the id goodsId_1_invitationCode_userId, and no progress
     * dialog is left behind.
     */
    @Test
    fun theInviteAndUpgradePagesShareTheGoodsThePageNames() {
        signIn("13900000131")
        for (cls in listOf(InviteActivity::class.java, UpdateActivity::class.java)) {
            val screen = open(cls, Intent(app, cls).putExtra("level", "2").putExtra("invite", "1")) as FragmentActivity
            val bridge = page(screen, R.id.webView).getJavascriptInterface("KDLSNative")
            for ((id, name) in listOf("1001" to "有机高铁婴儿米粉", "1002" to "德国进口婴儿配方奶粉")) {
                (bridge as? InviteActivity.MyJavascriptInterface)?.inviteUpgrade("""{"id":"$id"}""")
                (bridge as? UpdateActivity.MyJavascriptInterface)?.inviteUpgrade("""{"id":"$id"}""")
                // A lambda, so each use looks the dialog up again rather than keeping a view from
                // an earlier goods id.
                val poster = { (screen.supportFragmentManager.findFragmentByTag("SHARE") as DialogFragment?)?.view }
                waitFor { poster()?.findViewById<TextView>(R.id.tv_name)?.text?.toString() == name }
                assertEquals(name, poster()!!.findViewById<TextView>(R.id.tv_name).text.toString())
                // The QR id joins the goods id, 1, the member's invitation code and user id with
                // underscores.
                assertEquals("${id}_1_KD13001_13001", backend.lastBody("api/share/getShareQRCode")!!["id"].asString)
                assertNotNull(poster()!!.findViewById<android.widget.ImageView>(R.id.iv_qrcode).drawable)
                assertEquals(null, screen.supportFragmentManager.findFragmentByTag("progressDialogFragment"))
            }
        }
    }

    /**
     * InviteActivity fetches its QR code as soon as it opens. Sharing to WeChat without WeChat
     * shows a toast, and saving the poster inserts it into the shared image store.
     */
    @Test
    fun invitingPartners() {
        signIn("13900000131")
        val screen = open(InviteActivity::class.java, Intent(app, InviteActivity::class.java).putExtra("level", "3").putExtra("invite", "1"))
        assertEquals("${Constant.INVITE_URL}?token=${Setting.token}&level=3&isInvite=1", page(screen, R.id.webView).lastLoadedUrl)
        // The QR request is sent after the screen is shown, so the test waits for it to reach the
        // backend.
        waitFor { backend.received("api/share/getShareQRCode").isNotEmpty() }
        val qr = backend.lastBody("api/share/getShareQRCode")!!
        // For this screen the backend receives this id and type 3.
        assertEquals("3_1_1_1.0.8", qr["id"].asString)
        assertEquals(3, qr["type"].asInt)
        screen.findViewById<View>(R.id.btn_invite).performClick()
        // The share sheet is a DialogShare fragment; the wait lasts until its view exists.
        waitFor { (screen as FragmentActivity).supportFragmentManager.fragments.any { it is DialogShare && it.view != null } }
        val dialog = screen.supportFragmentManager.fragments.first { it is DialogShare }.requireView()
        dialog.findViewById<View>(R.id.ll_weChat).performClick()
        toast("您尚未安装微信")
        // The poster, saved to the album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        dialog.findViewById<View>(R.id.ll_savePic).performClick()
        toast("保存图片到相册成功")
        // The saved poster is the last insert made through the content resolver, into MediaStore's
        // external images.
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
            shadowOf(app.contentResolver).insertStatements.last().uri.toString())
    }
}
