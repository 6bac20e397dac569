/*
 * Drives the login flows end to end on Robolectric against the fake `backend` from `AppTest`: SMS
 * code login, one-key SIM login, WeChat login and binding, invitation-code binding and the area
 * picker. Each test opens a screen, acts on its views, then uses `expect` to take the intent that
 * screen started and opens that intent as the next screen. The tests read results from `Setting`
 * (token, `hasBind`, `userId`) and from the request bodies the backend recorded. `wechatAnswers`
 * stands in for the WeChat app by sending a real SDK intent to `WXEntryActivity`, so whichever
 * screen is listening reacts as it would on a device.
 */
package com.mq.kiddo.partner.ui.login

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.expect
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.toast
import com.mq.kiddo.partner.ui.login.activity.AreaActivity
import com.mq.kiddo.partner.ui.login.activity.BindInviteCodeActivity
import com.mq.kiddo.partner.ui.login.activity.BindPhoneActivity
import com.mq.kiddo.partner.ui.login.activity.BindWechatActivity
import com.mq.kiddo.partner.ui.login.activity.InputVerifyCodeActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.mq.kiddo.partner.util.Setting
import com.wynsbin.vciv.VerificationCodeInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /** The login screen: phone typed, agreement ticked, code asked for. */
    private fun askCode(phone: String): PhoneLoginActivity {
        val login = open(PhoneLoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_phone).setText(phone)
        login.findViewById<android.view.View>(R.id.iv_agree_rules).performClick()
        // Uses `touch` rather than `performClick`, so with an empty phone the disabled button
        // sends nothing, which `anEmptyPhoneCannotAskForACode` relies on.
        touch(login.findViewById(R.id.tv_get_code))
        return login
    }

    /** A finger's tap: down and up on the view, which a disabled view ignores (performClick would not). */
    private fun touch(view: android.view.View) {
        val time = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            // Both events share one timestamp and land at the view's centre, so the view reads
            // them as a single tap inside its bounds.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0))
        // Runs whatever the click posted to the main thread, such as the code request and its
        // callbacks, before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun typeCode(screen: Activity, code: String) {
        val input = screen.findViewById<VerificationCodeInputView>(R.id.v_verify)
        (0 until input.childCount).map { input.getChildAt(it) }.filterIsInstance<EditText>().first().setText(code)
    }

    /** WeChat answers an authorisation as it would: an intent to WXEntryActivity built by the SDK. */
    private fun wechatAnswers(code: String) {
        val app = RuntimeEnvironment.getApplication()
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            content = "weixin://sendresp?appid=" + Constant.WX_API
            // `errCode = 0` marks the response as a successful authorisation, and `toBundle`
            // writes the `SendAuth.Resp` into the extras that `WXEntryActivity` parses.
            bundle = Bundle().also { SendAuth.Resp().apply { errCode = 0; this.code = code }.toBundle(it) }
        }
        // The SDK builds the intent and starts it on the application, where the shadow queues it
        // instead of launching it; the next line takes it from that queue.
        MMessageActV2.send(app, args)
        // WeChat marks its own intents with its token.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = open(WXEntryActivity::class.java, intent)
        // The entry activity finishes once it has passed the response on, so waiting for that
        // means the listening screen has already been told.
        waitFor { entry.isFinishing }
    }

    @Test
    fun smsLoginOfABoundUserOpensMain() {
        val login = askCode("13800000001")
        val verify = open(InputVerifyCodeActivity::class.java, expect(login, InputVerifyCodeActivity::class.java))
        // The tip masks the middle four digits: 13800000001 keeps "138" and "0001" and shows
        // 138****0001.
        assertEquals("已发送验证码至138****0001", verify.findViewById<TextView>(R.id.tv_phone_tip).text.toString())
        typeCode(verify, backend.smsCode("13800000001")!!)
        expect(verify, MainActivity::class.java)
        assertTrue(Setting.token.isNotEmpty())
        assertTrue(Setting.hasBind)
        assertEquals("10001", Setting.userId)
        // A bound account binding again: 30006, and the screen goes on to the main page.
        val bind = open(BindInviteCodeActivity::class.java, Intent().putExtra("type", "phoneLogin").putExtra("headPicUrl", "").putExtra("nick", ""))
        bind.findViewById<EditText>(R.id.edt_code).setText("KD10002")
        bind.findViewById<TextView>(R.id.tv_confirm).performClick()
        expect(bind, MainActivity::class.java)
    }

    @Test
    fun smsLoginOfANewUserBindsAnInvitationCode() {
        val login = askCode("13800000002")
        val verify = open(InputVerifyCodeActivity::class.java, expect(login, InputVerifyCodeActivity::class.java))
        typeCode(verify, backend.smsCode("13800000002")!!)
        val bind = open(BindInviteCodeActivity::class.java, expect(verify, BindInviteCodeActivity::class.java))
        assertFalse(Setting.hasBind)
        bind.findViewById<EditText>(R.id.edt_code).setText("nope")
        bind.findViewById<TextView>(R.id.tv_confirm).performClick()
        toast("邀请码不存在")
        // A lower-case code is accepted; the assertion below shows it is sent upper-cased,
        // "kd10001" becoming "KD10001".
        bind.findViewById<EditText>(R.id.edt_code).setText("kd10001")
        bind.findViewById<TextView>(R.id.tv_confirm).performClick()
        expect(bind, BindWechatActivity::class.java)
        // `lastBody` returns the JSON the backend last received on that path, so this checks what
        // the app actually sent.
        assertEquals("KD10001", backend.lastBody("api/invitation/userBindingInvitationCode")!!.get("invitationCode").asString)
        assertTrue(Setting.hasBind)
    }

    @Test
    fun aWrongCodeIsRefused() {
        val login = askCode("13800000001")
        val verify = open(InputVerifyCodeActivity::class.java, expect(login, InputVerifyCodeActivity::class.java))
        val right = backend.smsCode("13800000001")!!
        // Chooses a code that always differs from the right one: if the backend's code is "000000"
        // it types "111111", otherwise "000000".
        typeCode(verify, if (right == "000000") "111111" else "000000")
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("", Setting.token)
        // A refused code leaves the verify screen in place with nothing started after it.
        assertNull(next(verify))
    }

    @Test
    fun anEmptyPhoneCannotAskForACode() {
        val login = askCode("")
        assertFalse(login.findViewById<TextView>(R.id.tv_get_code).isEnabled)
        // An empty phone leaves the button disabled, so the touch in `askCode` never reaches the
        // backend's send-code endpoint.
        assertTrue(backend.received("api/user/verify/sendLoginVerifyCode").isEmpty())
    }

    @Test
    fun oneKeyLoginLogsInTheSimsNumber() {
        // Gives the one-key helper the number to report as the SIM's, which the backend knows as
        // user 10001.
        PhoneNumberAuthHelper.setSimPhoneNumber("13800000001")
        val login = open(PhoneLoginActivity::class.java)
        login.findViewById<android.view.View>(R.id.iv_agree_rules).performClick()
        login.findViewById<TextView>(R.id.tv_one_key_login).performClick()
        expect(login, MainActivity::class.java)
        assertEquals("10001", Setting.userId)
        // The login request carries the token the one-key helper produced, not an SMS code.
        assertTrue(backend.lastBody("api/user/login/login")!!.get("token").asString.isNotEmpty())
    }

    @Test
    fun wechatLoginOfAKnownAccountOpensMain() {
        // Ties this WeChat code to user 10001 in the backend, so WeChat login finds an existing
        // account.
        backend.mapWechatCode("wx-known", "10001")
        val login = open(PhoneLoginActivity::class.java)
        wechatAnswers("wx-known")
        expect(login, MainActivity::class.java)
        assertEquals("10001", Setting.userId)
    }

    @Test
    fun wechatLoginWithoutAPhoneBindsOne() {
        // A `null` user means the backend knows no account for this code, so the app asks for a
        // phone to bind.
        backend.mapWechatCode("wx-new", null)
        val login = open(PhoneLoginActivity::class.java)
        wechatAnswers("wx-new")
        val bindPhone = open(BindPhoneActivity::class.java, expect(login, BindPhoneActivity::class.java))
        bindPhone.findViewById<EditText>(R.id.edt_phone).setText("13900000009")
        bindPhone.findViewById<android.view.View>(R.id.iv_agree_rules).performClick()
        bindPhone.findViewById<TextView>(R.id.tv_get_code).performClick()
        val verify = open(InputVerifyCodeActivity::class.java, expect(bindPhone, InputVerifyCodeActivity::class.java))
        // The verify screen carries the `wechatLogin` type, which makes it finish the login
        // through the WeChat endpoint instead of the SMS one.
        assertEquals("wechatLogin", verify.intent.getStringExtra("type"))
        typeCode(verify, backend.smsCode("13900000009")!!)
        expect(verify, BindInviteCodeActivity::class.java)
        val body = backend.lastBody("api/portal/user/wechat/wechatLoginByApp")!!
        // The WeChat login call is sent with type "3" together with the original WeChat code,
        // which the backend uses to link the phone to the WeChat account.
        assertEquals("3", body.get("type").asString)
        assertEquals("wx-new", body.get("wechatCode").asString)
        assertTrue(Setting.token.isNotEmpty())
    }

    @Test
    fun areaPickerReturnsThePickedCode() {
        val area = open(AreaActivity::class.java)
        val list = area.findViewById<RecyclerView>(R.id.rv_area)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // `RecyclerView` creates no view holders until it is measured and laid out, and
        // `findViewHolderForAdapterPosition` would return null without this.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        first.findViewById<android.view.View>(R.id.container_area).performClick()
        // The picker hands back the chosen entry as a parcelable `CountryAreaCodeDTO` under
        // "areaBean"; the first entry the backend lists has code "61".
        val picked = shadowOf(area).resultIntent.getParcelableExtra<CountryAreaCodeDTO>("areaBean")!!
        assertEquals("61", picked.code)
        assertTrue(area.isFinishing)
    }

    @Test
    fun bindWechatSendsTheCodeAndGoesOn() {
        val login = askCode("13800000001")
        val verify = open(InputVerifyCodeActivity::class.java, expect(login, InputVerifyCodeActivity::class.java))
        typeCode(verify, backend.smsCode("13800000001")!!)
        expect(verify, MainActivity::class.java)
        // The login screen from the start of this test is still registered and, as in the WeChat
        // login tests, would also act on the WeChat answer; unregistering it leaves only the bind
        // screen to respond.
        EventBusUtil.unregister(login)
        val bindWx = open(BindWechatActivity::class.java)
        wechatAnswers("wx-bind")
        expect(bindWx, MainActivity::class.java)
        // Binding sends the WeChat code as `code` to the bind endpoint, then moves on to the main
        // screen.
        assertEquals("wx-bind", backend.lastBody("api/user/info/userBindWeChat")!!.get("code").asString)
    }
}
