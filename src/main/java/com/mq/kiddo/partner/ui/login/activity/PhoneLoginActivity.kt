/*
 * Runs three sign-in routes that all end in saveAndGoOn: an SMS code checked on
 * InputVerifyCodeActivity, carrier one-key login through PhoneNumberAuthHelper, and WeChat
 * authorisation whose code comes back as an EventWxLogin. The chosen area code decides both the
 * phone-length check and what is sent with the code request. Every later screen is started through
 * activityForNext, and when it returns RESULT_OK this screen finishes too. Login is blocked until
 * the agreement box is ticked, and its state lives both in the view's selected flag and in
 * onekeyLoginEntity.
 */
package com.mq.kiddo.partner.ui.login.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventWxLogin
import com.mq.kiddo.partner.entity.LoginEntity
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.ui.login.config.CustomXmlConfig
import com.mq.kiddo.partner.ui.login.config.OnekeyLoginEntity
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO
import com.mq.kiddo.partner.ui.login.viewmodel.PhoneLoginViewModel
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录: SMS code, carrier one-key login or WeChat. A user already signed in and bound goes on to
 * MainActivity, as OpeningActivity decides.
 */
class PhoneLoginActivity : BaseVMActivity<PhoneLoginViewModel>() {

    /**
     * Holds the dialling code without a plus sign. "86" is the default and the only code that gets
     * the 11-digit rule and is left out of the request.
     */
    private var areaCode = "86"
    /**
     * isChecked mirrors the agreement tick, and oneKeyLogin reads it instead of the view.
     */
    private val onekeyLoginEntity = OnekeyLoginEntity()
    /**
     * Kept so the token callbacks can close the carrier login page. It is set only once
     * oneKeyLogin has run.
     */
    private var authHelper: PhoneNumberAuthHelper? = null

    /**
     * Takes the pick from AreaActivity, falling back to "86" when the returned code is null. The
     * phone box is cleared even when no area came back, because the length rule depends on the
     * area. Clearing also fires afterTextChanged, which disables the code button again.
     */
    private val activityForArea =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                it.data?.getParcelableExtra<CountryAreaCodeDTO>("areaBean")?.let { areaBean ->
                    areaCode = areaBean.code ?: "86"
                    findViewById<TextView>(R.id.tv_area).text = "+$areaCode"
                }
                findViewById<EditText>(R.id.edt_phone).setText("")
            }
        }

    /**
     * Any next screen that returns RESULT_OK means the user is signed in, so this screen finishes
     * as well.
     */
    private val activityForNext =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) finish()
        }

    override fun viewModelClass() = PhoneLoginViewModel::class.java

    override fun layoutRes() = R.layout.activity_phone_login

    override fun initView() {
        // The login screen is skipped only when there is a token and the account is bound. A token
        // without binding still shows the form.
        if (Setting.token.isNotEmpty() && Setting.hasBind) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        // Callers pass hideBack=true when there is nothing to go back to.
        findViewById<ImageView>(R.id.iv_back).visibility =
            if (intent.getBooleanExtra("hideBack", false)) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_area).setOnClickListener {
            activityForArea.launch(Intent(this, AreaActivity::class.java))
        }
        val agree = findViewById<ImageView>(R.id.iv_agree_rules)
        agree.setOnClickListener {
            agree.isSelected = !agree.isSelected
            onekeyLoginEntity.isChecked = agree.isSelected
        }
        val edtPhone = findViewById<EditText>(R.id.edt_phone)
        val getCode = findViewById<TextView>(R.id.tv_get_code)
        getCode.isEnabled = false
        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // For example, with area 86 "1381234567" (10 digits) keeps the button disabled and
                // an 11th digit enables it. With any other area, one character is enough.
                getCode.isEnabled = if (areaCode == "86") s?.length == 11 else !s.isNullOrEmpty()
            }
        })
        getCode.setOnClickListener {
            if (!agree.isSelected) {
                ToastUtil.showShortToast("请勾选用户协议")
                return@setOnClickListener
            }
            // The area code is sent only for non-default areas; for 86 an empty string goes
            // instead.
            mViewModel.getLoginVerifyCode(edtPhone.text.toString(), if (areaCode != "86") areaCode else "")
        }
        findViewById<TextView>(R.id.tv_one_key_login).setOnClickListener { oneKeyLogin() }
        findViewById<TextView>(R.id.tv_wx_login).setOnClickListener { sendWxAuth() }

        // A true result means the SMS was sent, and the phone and area are passed on so the next
        // screen can verify the code. wxCode is empty because this is not a WeChat binding.
        mViewModel.codeResult.observe(this) {
            if (it) {
                activityForNext.launch(
                    Intent(this, InputVerifyCodeActivity::class.java)
                        .putExtra("phone", edtPhone.text.toString())
                        .putExtra("areaCode", areaCode)
                        .putExtra("type", "phoneLogin")
                        .putExtra("wxCode", "")
                )
            }
        }
        mViewModel.loginResult.observe(this) { saveAndGoOn(it) }
        mViewModel.wxLoginResult.observe(this) {
            // A WeChat account without a phone binds one first.
            if (it.username.isNullOrEmpty()) {
                // Returns through activityForNext, so a successful binding finishes this screen.
                activityForNext.launch(
                    Intent(this, BindPhoneActivity::class.java)
                        .putExtra("wxCode", it.weChatInfoKey ?: "")
                        .putExtra("areaCode", "86")
                )
            } else {
                saveAndGoOn(it)
            }
        }
    }

    /**
     * Checks the agreement before building the helper, so the carrier page never opens unticked.
     */
    private fun oneKeyLogin() {
        if (!onekeyLoginEntity.isChecked) {
            ToastUtil.showShortToast("请勾选用户协议")
            return
        }
        val helper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                // An unparsable result is ignored. Other success-path codes, which have no token,
                // also fall through without any action.
                val tokenRet = TokenRet.fromJson(ret) ?: return
                if (tokenRet.code == ResultCode.CODE_SUCCESS) {
                    authHelper?.quitLoginPage()
                    // The result arrives through mViewModel.loginResult, which is why the callback
                    // here is empty.
                    mViewModel.oneKeyLogin(LoginRequestBody(token = tokenRet.token, loginType = "1", loginClientType = "2")) {}
                }
            }

            // Any failure closes the carrier page and points the user to the SMS route.
            override fun onTokenFailed(ret: String) {
                authHelper?.quitLoginPage()
                ToastUtil.showShortToast("一键登录失败，请使用验证码登录")
            }
        })
        // Stored before getLoginToken so the callbacks can reach the helper to close the page.
        authHelper = helper
        // The page look is registered before the token request, which shows the page.
        CustomXmlConfig(this, helper).configAuthPage()
        helper.getLoginToken(this, 5000)
    }

    /**
     * Registers the app id with WeChat before checking for the client and sending the request. The
     * authorisation code does not come back here but through onWxLogin.
     */
    private fun sendWxAuth() {
        val api = WXAPIFactory.createWXAPI(this, Constant.WX_API, false)
        api.registerApp(Constant.WX_API)
        if (!api.isWXAppInstalled) {
            ToastUtil.showShortToast("您还未安装微信客户端！")
            return
        }
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wechat_sdk_demo_test"
        })
    }

    /**
     * Runs on the main thread because the result feeds LiveData and may start an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLogin(event: EventWxLogin) {
        // Sends only the WeChat code. The answer arrives through wxLoginResult.
        mViewModel.wxLogin(LoginRequestBody(code = event.code, loginClientType = "2"))
    }

    /** Stores the session as InputVerifyCodeViewModel.phoneLogin does, then goes on. */
    private fun saveAndGoOn(entity: LoginEntity) {
        Setting.token = entity.accessToken ?: ""
        Setting.name = entity.username ?: ""
        Setting.nickName = entity.nick ?: ""
        // Binding is derived from the invitation code: a blank or missing code means the account
        // still has to bind one.
        Setting.hasBind = !entity.invitationCode.isNullOrBlank()
        Setting.userId = entity.userId ?: ""
        Setting.gradeCode = entity.gradeCode ?: ""
        // The object is changed and then assigned back, so the Setting setter runs and stores it.
        Setting.userInfo = Setting.userInfo.apply {
            userId = entity.userId ?: ""
            headPicUrl = entity.headPicUrl ?: ""
            invitationCode = entity.invitationCode ?: ""
        }
        // Passes the user id to Unicorn and then refreshes its options from the application.
        Unicorn.setUserInfo(YSFUserInfo().apply { userId = entity.userId ?: "" })
        Unicorn.updateOptions(KiddolApp.application.options())
        // Bound users go straight to MainActivity. Others must enter an invitation code first, and
        // that screen's RESULT_OK finishes this one.
        if (Setting.hasBind) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            activityForNext.launch(
                Intent(this, BindInviteCodeActivity::class.java).putExtra("type", "phoneLogin")
                    .putExtra("headPicUrl", entity.headPicUrl ?: "")
                    .putExtra("nick", entity.nick ?: "")
            )
        }
    }
}
