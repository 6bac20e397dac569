/*
 * Covers the mine tab of MainActivity and the account screens it leads to. Each test signs in
 * through the one-key login screen and builds MainActivity from the intent that login started.
 * tap() follows a click to the screen it started and opens that screen. forResult() finds a screen
 * started for a result, pick() drives the NumberPicker dialogs, loaded() waits for the settings
 * screen's own user load, and typeCode() enters a verification code. Checks read the requests the
 * backend received and what the app stored in Setting and MMKV.
 */
package com.mq.kiddo.partner.mine

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.flutter.activity.MyFlutterActivity
import com.mq.kiddo.partner.next
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.answers
import com.mq.kiddo.partner.text
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.login.activity.AreaActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO
import com.mq.kiddo.partner.ui.main.manage.activity.BankListActivity
import com.mq.kiddo.partner.ui.main.mine.MineFragment
import com.mq.kiddo.partner.ui.main.mine.activity.ModifyMobileActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ModifyMobileCodeVerifyActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ModifyNicknameActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ModifyRealNameActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ProtocolActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ServeMasterActivity
import com.mq.kiddo.partner.ui.main.mine.activity.UserInfoActivity
import com.mq.kiddo.partner.ui.main.mine.viewmodel.ModifyMobileCodeVerifyViewModel
import com.mq.kiddo.partner.ui.main.mine.viewmodel.UserInfoViewModel
import com.mq.kiddo.partner.ui.member.activity.MemberCenterActivity
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.KiddolChoiceDialog
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.util.Setting
import com.qiyukf.unicorn.api.Unicorn
import com.wynsbin.vciv.VerificationCodeInputView
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StringCodec
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineTest : AppTest() {
    /**
     * A getter, so each use returns the application Robolectric built for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in by one-key login as the app does, lands on MainActivity and opens the mine tab. */
    private fun mineTab(phone: String): ActivityController<MainActivity> {
        Setting.token = "" // signed out: the login screen shows instead of going on
        // The one-key login takes this number as the device's own, so the session belongs to
        // phone.
        PhoneNumberAuthHelper.setSimPhoneNumber(phone)
        val login = open(PhoneLoginActivity::class.java)
        login.findViewById<View>(R.id.iv_agree_rules).performClick()
        login.findViewById<View>(R.id.tv_one_key_login).performClick()
        var intent: Intent? = null
        // The login finishes after the click, not during it, so the started intent is polled for.
        waitFor { intent = next(login); intent != null }
        assertEquals(MainActivity::class.java.name, intent!!.component!!.className)
        // Built through a controller from the login's own intent, so MainActivity sees the extras
        // the login passed; the controller is returned so callers can drive the lifecycle.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main.get().findViewById<RadioButton>(R.id.rb_mine).performClick()
        // The header must end with the stored invitation code, and that code must not be empty,
        // since any text ends with an empty string.
        waitFor { text(main.get(), R.id.tv_invite_code).endsWith(Setting.userInfo.invitationCode) && Setting.userInfo.invitationCode.isNotEmpty() }
        return main
    }

    /**
     * Reads the first item of the primary clip as text; the !! fails the test when nothing was
     * copied.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** Taps the entry and returns the screen it started (the intent the app built), built as the app starts it. */
    private fun <T : Activity> tap(from: Activity, id: Int, cls: Class<T>): T {
        // tap() checks that the click started exactly cls and then opens it with the app's intent,
        // so the extras match what the app sent.
        from.findViewById<View>(id).performClick()
        val intent = next(from)
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /** The screen [from] started for a result (the app's own intent), skipping what else was started. */
    private fun forResult(from: Activity, cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor {
            // Each poll drains the started-for-result queue until it is empty, keeping the first
            // intent for cls; the other intents are taken out of the queue on the way.
            found = generateSequence { shadowOf(from).nextStartedActivityForResult }.map { it.intent }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    /**
     * Flattens the view tree depth first, each parent before its children.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The picker dialog last shown: sets its wheels and confirms. */
    private fun pick(vararg values: Int) {
        val all = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // Wheels and values are paired in layout order; extra wheels keep their values and extra
        // values are dropped. The confirm button is then found by its text.
        all.filterIsInstance<NumberPicker>().zip(values.toList()).forEach { (wheel, v) -> wheel.value = v }
        all.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    /** The settings screen once its own load of the user has answered (it shows the stored user until then). */
    private fun loaded(settings: UserInfoActivity): UserInfoActivity {
        // userInfoResult stays null until the screen's own request is answered; until then the
        // screen shows the user from Setting.
        val user = ViewModelProvider(settings)[UserInfoViewModel::class.java].userInfoResult
        waitFor { user.value != null }
        return settings
    }

    private fun typeCode(screen: Activity, code: String) {
        val input = screen.findViewById<VerificationCodeInputView>(R.id.v_verify)
        (0 until input.childCount).map { input.getChildAt(it) }.filterIsInstance<EditText>().first().setText(code)
    }

    /**
     * Covers the header for the chief-grade user: nickname, grade label, invitation code and level
     * icon. Tapping the code copies it, an update event redraws the header, each entry row starts
     * its screen, and customer service opens Unicorn with MineFragment as the source.
     */
    @Test
    fun mineTabShowsTheUserAndOpensItsEntries() {
        val main = mineTab("13812000002").get()
        assertEquals("卡卡妈妈", text(main, R.id.tv_nickname))
        assertEquals("会员等级:首席", text(main, R.id.tv_level))
        assertEquals("我的邀请码: KD12002", text(main, R.id.tv_invite_code))
        // createdFromResId names the resource the drawable was loaded from, which shows the
        // grade's icon was chosen.
        assertEquals(R.drawable.ic_mine_ka, shadowOf(main.findViewById<ImageView>(R.id.iv_level).drawable).createdFromResId)
        // Loading the tab stored grade code 3, the code shown with this label.
        assertEquals("3", Setting.userInfo.gradeCode)
        main.findViewById<View>(R.id.tv_invite_code).performClick()
        assertEquals("KD12002", clip())
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast())
        // A real name, once known, is shown before the nickname; an update event redraws the header.
        Setting.userInfo = Setting.userInfo.apply { realName = "卡卡" }
        EventBusUtil.post(EventUserInfoUpdate(true))
        // Checked with no wait, so the redraw happens while the event is posted.
        assertEquals("卡卡", text(main, R.id.tv_nickname))

        val entries = mapOf(
            R.id.layout_member_upgrade to MemberCenterActivity::class.java, R.id.layout_serve_master to ServeMasterActivity::class.java,
            R.id.layout_user_info to UserInfoActivity::class.java, R.id.layout_modify_phone to ModifyMobileActivity::class.java,
            R.id.layout_protocol to ProtocolActivity::class.java, R.id.layout_bank to BankListActivity::class.java)
        for ((id, cls) in entries) {
            main.findViewById<View>(id).performClick()
            val intent = next(main)!!
            assertEquals(cls.name, intent.component!!.className)
            // The bank list is opened with arrowVisible false.
            if (cls == BankListActivity::class.java) assertFalse(intent.getBooleanExtra("arrowVisible", true))
        }
        main.findViewById<View>(R.id.layout_custom_service).performClick()
        // Unicorn's test hook records the source the service window was opened from.
        assertEquals("MineFragment", Unicorn.getOpenedSourceForTest().sourceUrl)
    }

    /**
     * The users differ only in grade: each grade code maps to an icon and a label, and the last
     * two share the kc icon but keep their own labels.
     */
    @Test
    fun eachGradeHasItsStyle() {
        // a bound user without a member grade ("-1") has the plain style and the name of that code
        for ((phone, style, grade) in listOf(Triple("13812000003", R.drawable.ic_mine_kb, "店主"), Triple("61234567", R.drawable.ic_mine_kc, "会员"), Triple("13900000132", R.drawable.ic_mine_kc, "普通用户"))) {
            val main = mineTab(phone).get()
            assertEquals(style, shadowOf(main.findViewById<ImageView>(R.id.iv_level).drawable).createdFromResId)
            assertEquals("会员等级:$grade", text(main, R.id.tv_level))
        }
    }

    /**
     * Recharge first asks in a TIP choice dialog in MineFragment's child fragments; its right
     * button starts WebViewActivity on a pay URL with the token and a time stamp.
     */
    @Test
    fun rechargeOpensThePayPageWithTheToken() {
        val main = mineTab("13812000002").get()
        main.findViewById<View>(R.id.layout_recharge).performClick()
        // Idling lets the dialog's fragment transaction run so it can be found by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The mine tab's fragment is tagged tab3 in MainActivity's fragment manager.
        val mine = main.supportFragmentManager.findFragmentByTag("tab3") as MineFragment
        val dialog = mine.childFragmentManager.findFragmentByTag("TIP") as KiddolChoiceDialog
        dialog.requireDialog().findViewById<View>(R.id.tv_right).performClick()
        val intent = next(main)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The extra's key is not fixed here, so every extra value is scanned for the pay URL.
        assertTrue(intent.extras!!.keySet().map { intent.extras!!.get(it).toString() }.any { it.contains("pay?token=${Setting.token}&timeStamp=") })
    }

    /**
     * Edits in the account settings: avatar from the album and from the camera, gender, birthday
     * and the recommendation switch. Each edit reaches the backend and shows again in a fresh
     * visit.
     */
    @Test
    fun accountSettingsChangeAvatarGenderBirthdayAndRecommendation() {
        val main = mineTab("13812000002").get()
        val settings = loaded(tap(main, R.id.layout_user_info, UserInfoActivity::class.java))
        assertEquals("卡卡妈妈", text(settings, R.id.tv_nickname))
        assertEquals("1990-03-05", text(settings, R.id.tv_birth))
        // The delete-account row is visible for this user.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layout_delete_account).visibility)

        // Avatar from the album: the picked file goes through the OSS SDK to the object store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Four known bytes, so the stored object can be compared with the file byte for byte.
        val photo = File(app.cacheDir, "album.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Clicks the avatar row and a button in the PHOTO dialog, idling after each step so the
        // fragment and the click are processed, and returns the intent started for a result.
        fun photoDialog(button: Int): Intent {
            settings.findViewById<View>(R.id.layout_avatar).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            (settings.supportFragmentManager.findFragmentByTag("PHOTO") as DialogFragment).requireView().findViewById<View>(button).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return shadowOf(settings).nextStartedActivityForResult.intent
        }
        val album = photoDialog(R.id.tv_pick_photo)
        assertEquals(Intent.ACTION_PICK, album.action)
        shadowOf(settings).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Upload and save run in the background; once headPicUrl is set, it equals the URL sent to
        // modifyInfo.
        waitFor { Setting.userInfo.headPicUrl.isNotEmpty() }
        val url = backend.lastBody("api/user/info/modifyInfo")!!.get("headPicUrl").asString
        assertEquals(url, Setting.userInfo.headPicUrl)
        assertEquals(listOf<Byte>(1, 2, 3, 4), backend.`object`(url.substringAfterLast("/"))!!.toList())

        // Avatar from the camera: the photo is written to a file the FileProvider hands the camera.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val camera = photoDialog(R.id.tv_take_photo)
        assertEquals("com.mq.kiddo.partner.fileprovider", (camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))!!.authority)
        // The app prepared exactly one file in its Pictures directory for the camera (single()
        // fails otherwise); the test writes the photo there as the camera would.
        app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single().writeBytes(byteArrayOf(5, 6))
        // The camera returns no data, so the app reads the file it prepared.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null)
        waitFor { Setting.userInfo.headPicUrl != url }
        assertEquals(listOf<Byte>(5, 6), backend.`object`(Setting.userInfo.headPicUrl.substringAfterLast("/"))!!.toList())

        settings.findViewById<View>(R.id.layout_gender).performClick()
        // Wheel index 0 is 男, which is sent as gender 1.
        pick(0) // 男
        waitFor { text(settings, R.id.tv_gender) == "男" }
        assertEquals("1", backend.lastBody("api/user/info/modifyInfo")!!.get("gender").asString)
        settings.findViewById<View>(R.id.layout_birth).performClick()
        // Three wheels: year, month and day; the chosen date is shown and stored as yyyy-MM-dd.
        pick(1992, 7, 15)
        waitFor { text(settings, R.id.tv_birth) == "1992-07-15" }
        assertEquals("1992-07-15", Setting.userInfo.birthday)

        val recommend = settings.findViewById<Switch>(R.id.switch_recommend)
        assertTrue(recommend.isChecked)
        // Turning the switch off stores -1 under Setting_Recommend at once, since the check
        // follows the click with no wait.
        recommend.performClick()
        assertEquals("-1", MMKVUtil.decodeString("Setting_Recommend", ""))
        // The backend kept every edit: a new visit shows them all.
        val again = loaded(open(UserInfoActivity::class.java))
        assertEquals("1992-07-15", text(again, R.id.tv_birth))
        assertEquals("男", text(again, R.id.tv_gender))
        assertEquals("卡卡妈妈", text(again, R.id.tv_nickname))
        assertFalse(again.findViewById<Switch>(R.id.switch_recommend).isChecked)
    }

    /**
     * A nickname and a real name are saved and shown. A blank nickname is refused before any
     * request, the nickname counter shows its length, and the header prefers the real name.
     */
    @Test
    fun nicknameAndRealNameAreSavedAndShown() {
        val main = mineTab("13812000003").get()
        val settings = loaded(tap(main, R.id.layout_user_info, UserInfoActivity::class.java))
        val nickname = tap(settings, R.id.layout_nickname, ModifyNicknameActivity::class.java)
        assertEquals("贝贝爸爸", nickname.findViewById<EditText>(R.id.edt_nickname).text.toString())
        // Spaces only count as empty, and no modifyInfo request goes out.
        nickname.findViewById<EditText>(R.id.edt_nickname).setText("  ")
        nickname.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.received("api/user/info/modifyInfo").isEmpty())
        nickname.findViewById<EditText>(R.id.edt_nickname).setText("贝贝老爸")
        // The counter shows the current length over a limit of 20: four characters here.
        assertEquals("4/20", text(nickname, R.id.tv_count))
        nickname.findViewById<View>(R.id.tv_save).performClick()
        waitFor { nickname.isFinishing }
        assertEquals("贝贝老爸", Setting.userInfo.nickName)
        // The settings screen below shows the new nickname without being reopened.
        assertEquals("贝贝老爸", text(settings, R.id.tv_nickname))

        val realName = tap(settings, R.id.layout_real_name, ModifyRealNameActivity::class.java)
        // An empty real name is refused with its own toast.
        realName.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        realName.findViewById<EditText>(R.id.edt_real_name).setText("李贝")
        realName.findViewById<View>(R.id.tv_save).performClick()
        waitFor { realName.isFinishing }
        assertEquals("李贝", text(settings, R.id.tv_real_name))
        // The main header now shows the real name in place of the nickname.
        assertEquals("李贝", text(main, R.id.tv_nickname))
        // The real-name request left the nickname empty: the backend kept it.
        assertEquals("", backend.lastBody("api/user/info/modifyInfo")!!.get("nickName").asString)
        // A fresh load shows both values, so the empty nickname in the real-name request did not
        // clear the saved nickname.
        val again = loaded(open(UserInfoActivity::class.java))
        assertEquals("李贝", text(again, R.id.tv_real_name))
        assertEquals("贝贝老爸", text(again, R.id.tv_nickname))
    }

    /**
     * The new phone must be confirmed with the code sent to it. A short number keeps the send
     * button disabled, a wrong code is refused, and the right code updates the stored mobile and
     * ends both steps with RESULT_OK.
     */
    @Test
    fun changePhoneNeedsTheCodeSentToTheNewPhone() {
        val main = mineTab("13812000003").get()
        val step1 = tap(main, R.id.layout_modify_phone, ModifyMobileActivity::class.java)
        val phone = step1.findViewById<EditText>(R.id.edt_phone)
        phone.setText("1391200000") // one digit short
        // A ten-digit mainland number keeps the send button disabled.
        assertFalse(step1.findViewById<View>(R.id.tv_get_code).isEnabled)
        phone.setText("13912000009")
        step1.findViewById<View>(R.id.tv_get_code).performClick()
        val forResult = forResult(step1, ModifyMobileCodeVerifyActivity::class.java)
        // With no area chosen, the send request has no countryAreaCode.
        assertNull(backend.lastBody("api/user/verify/sendModifyVerifyCode")!!.get("countryAreaCode"))
        val step2 = open(ModifyMobileCodeVerifyActivity::class.java, forResult)
        // The tip masks the middle four digits of the number.
        assertEquals("已发送验证码至139****0009", text(step2, R.id.tv_phone_tip))
        // Asked again, then a wrong code: refused, and the resend tip is offered again.
        val sent = answers(ViewModelProvider(step2)[ModifyMobileCodeVerifyViewModel::class.java].codeResult)
        step2.findViewById<View>(R.id.tv_tip).performClick()
        waitFor { sent() > 0 } // the app's answer to its resend restarts the countdown: it must come before the refusal
        // One send from the first step and one resend here.
        assertEquals(2, backend.received("api/user/verify/sendModifyVerifyCode").size)
        val right = backend.smsCode("13912000009")!!
        // Picks a code that surely differs from the right one.
        typeCode(step2, if (right == "000000") "111111" else "000000")
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // After the refusal and two idle seconds, the tip offers to send again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("点击重新获取", text(step2, R.id.tv_tip))
        // A wrong code leaves the stored mobile unchanged and the screen open.
        assertEquals("13812000003", Setting.userInfo.mobile)
        assertFalse(step2.isFinishing)
        typeCode(step2, right)
        waitFor { step2.isFinishing }
        // The second step finishes with RESULT_OK; the first step finishes when it receives that
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(step2).resultCode)
        assertEquals("13912000009", Setting.userInfo.mobile)
        shadowOf(step1).receiveResult(forResult, Activity.RESULT_OK, null)
        assertTrue(step1.isFinishing)
    }

    /**
     * With another area chosen, the area code goes with the send and the change. A number already
     * registered is refused when the code is requested.
     */
    @Test
    fun changePhoneToAnotherAreaAndToATakenPhone() {
        val main = mineTab("13812000002").get()
        val step1 = tap(main, R.id.layout_modify_phone, ModifyMobileActivity::class.java)
        step1.findViewById<View>(R.id.tv_area).performClick()
        val area = forResult(step1, AreaActivity::class.java)
        // Stands for AreaActivity returning its choice as the areaBean extra.
        shadowOf(step1).receiveResult(area, Activity.RESULT_OK,
            Intent().putExtra("areaBean", CountryAreaCodeDTO("中国香港", "852", "Hong Kong", "亚洲", "Z")))
        assertEquals("中国香港（+852）", text(step1, R.id.tv_area))
        step1.findViewById<EditText>(R.id.edt_phone).setText("61234567") // 12004's phone
        step1.findViewById<View>(R.id.tv_get_code).performClick()
        // The refusal comes when the code is requested, and that request carried area code 852.
        waitFor { ShadowToast.getTextOfLatestToast() == "该手机号已被注册" }
        assertEquals("852", backend.lastBody("api/user/verify/sendModifyVerifyCode")!!.get("countryAreaCode").asString)
        step1.findViewById<EditText>(R.id.edt_phone).setText("61230000")
        step1.findViewById<View>(R.id.tv_get_code).performClick()
        val step2 = open(ModifyMobileCodeVerifyActivity::class.java, forResult(step1, ModifyMobileCodeVerifyActivity::class.java))
        // Outside the mainland the tip shows the area code and the first four digits, masking the
        // rest.
        assertEquals("已发送验证码至+852 6123****", text(step2, R.id.tv_phone_tip))
        typeCode(step2, backend.smsCode("61230000")!!)
        waitFor { step2.isFinishing }
        // The mobile change carries the area code as mobileCode.
        assertEquals("852", backend.lastBody("api/user/info/modifyMobile")!!.get("mobileCode").asString)
        assertEquals("61230000", Setting.userInfo.mobile)
    }

    /**
     * The service manager screen shows the user's superior. Long presses on phone, WeChat id and
     * invitation code copy the full values, and the WeChat row is hidden when the manager has
     * none.
     */
    @Test
    fun serviceManagerIsTheSuperiorAndLongPressesCopy() {
        val main = mineTab("13812000002").get()
        val master = tap(main, R.id.layout_serve_master, ServeMasterActivity::class.java)
        waitFor { text(master, R.id.tv_nickname) == "王管家" }
        // The phone is masked on screen, but the long press copies the full number.
        assertEquals("138****0001", text(master, R.id.tv_phone))
        assertEquals("邀请码：KD12001", text(master, R.id.tv_invite_code))
        assertEquals("wang_guanjia", text(master, R.id.tv_wechat))
        for ((id, copied) in listOf(R.id.layout_phone to "13812000001", R.id.layout_wechat to "wang_guanjia", R.id.tv_invite_code to "KD12001")) {
            master.findViewById<View>(id).performLongClick()
            assertEquals(copied, clip())
        }
        // A manager without WeChat id: its row is hidden.
        mineTab("61234567")
        val other = open(ServeMasterActivity::class.java)
        waitFor { text(other, R.id.tv_nickname) == "卡卡妈妈" }
        assertEquals(View.GONE, other.findViewById<View>(R.id.layout_wechat).visibility)
        assertEquals("长按手机号、邀请码可复制", text(other, R.id.tv_tip))
    }

    /**
     * Each agreement link starts WebViewActivity with its own https URL ending in .html.
     */
    @Test
    fun agreementsOpenInTheWebPage() {
        val main = mineTab("13812000002").get()
        val protocol = tap(main, R.id.layout_protocol, ProtocolActivity::class.java)
        val urls = listOf(R.id.tv_service_protocol, R.id.tv_privacy_protocol, R.id.tv_promote_protocol).map {
            protocol.findViewById<View>(it).performClick()
            val intent = next(protocol)!!
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            intent.extras!!.keySet().map { k -> intent.extras!!.get(k).toString() }.first { v -> v.startsWith("https://") }
        }
        // Three distinct URLs, so each link opens its own agreement.
        assertEquals(3, urls.toSet().size)
        assertTrue(urls.all { it.endsWith(".html") })
    }

    /**
     * Logout calls the backend once, clears the token, user id and Unicorn user, closes
     * MainActivity and opens login. The old token then no longer works as a session.
     */
    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        val main = mineTab("13812000002").get()
        val token = Setting.token
        main.findViewById<View>(R.id.tv_logout).performClick()
        waitFor { Setting.token.isEmpty() }
        assertEquals(1, backend.received("api/user/login/logout").size)
        assertEquals("", Setting.userId)
        assertTrue(main.isFinishing)
        assertEquals(PhoneLoginActivity::class.java.name, next(main)!!.component!!.className)
        // Unicorn's test hook shows no user after logout.
        assertNull(Unicorn.getUserInfoForTest())
        // The old token is no longer a session: the next visit of the tab goes to the login screen.
        Setting.token = token
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        again.get().findViewById<RadioButton>(R.id.rb_mine).performClick()
        // The tab's request with the old token is refused, and the app clears the token again.
        waitFor { Setting.token.isEmpty() }
        assertEquals("", Setting.token)
    }

    /**
     * Deleting the account runs a Flutter page on route /cancel. The native side hands the page
     * the user and token, and a cancellation_success message signs the user out and opens login.
     */
    @Test
    fun deleteAccountRunsTheFlutterPage() {
        val main = mineTab("13812000002").get()
        val settings = tap(main, R.id.layout_user_info, UserInfoActivity::class.java)
        waitFor { settings.findViewById<View>(R.id.layout_delete_account).visibility == View.VISIBLE }
        val flutter = tap(settings, R.id.layout_delete_account, MyFlutterActivity::class.java)
        assertEquals("/cancel", flutter.intent.getStringExtra("route"))
        // The Dart side of the engine's messenger lets the test act as the Flutter page on both
        // channels.
        val dart = flutter.flutterEngine!!.dartExecutor.dartSide
        var sent: String? = null
        // sent is read right after the handler is set, so the start message was sent before and is
        // delivered once a handler exists.
        BasicMessageChannel(dart, "kiddol/nativeB", StringCodec.INSTANCE).setMessageHandler { message, reply -> sent = message; reply.reply("") }
        val start = JSONObject(sent!!)
        // user is a JSON string nested inside the start message.
        assertEquals("12002", JSONObject(start.getString("user")).getString("userId"))
        assertEquals(Setting.token, start.getString("token"))
        assertTrue(start.getString("appName").isNotEmpty() && start.getString("version").isNotEmpty())
        val page = MethodChannel(dart, "kiddol/native")
        // Content other than cancellation_success leaves the session in place.
        page.invokeMethod("show", mapOf("content" to "other"), null)
        assertTrue(Setting.token.isNotEmpty())
        page.invokeMethod("show", mapOf("content" to "cancellation_success"), null)
        assertEquals("", Setting.token)
        assertTrue(flutter.isFinishing)
        assertEquals(PhoneLoginActivity::class.java.name, next(flutter)!!.component!!.className)
    }
}
