/*
 * Runs the SMS code step of sign-in. It reads the phone, area code, flow type and a WeChat code
 * from the launching intent, shows the masked number and starts a 60-second resend countdown. A
 * completed code goes to the view model as either a phone login or a WeChat phone binding, chosen
 * by type. Results come back through three observed LiveData fields and lead to MainActivity or
 * BindInviteCodeActivity. An OK result from the bind screen is passed on to this activity's
 * caller.
 */
package com.mq.kiddo.partner.ui.login.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.LoginRequestBody
import com.mq.kiddo.partner.ui.login.viewmodel.InputVerifyCodeViewModel
import com.mq.kiddo.partner.util.KiddolCountDownTimer
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.wynsbin.vciv.VerificationCodeInputView

class InputVerifyCodeActivity : BaseVMActivity<InputVerifyCodeViewModel>() {
    private var areaCode: String = "86"
    private lateinit var phone: String
    private lateinit var type: String
    private lateinit var wxCode: String
    override fun layoutRes(): Int {
        return R.layout.activity_input_verify_code
    }

    override fun viewModelClass(): Class<InputVerifyCodeViewModel> {
        return InputVerifyCodeViewModel::class.java
    }

    override fun initView() {
        // getStringExtra returns null for a missing extra, and null.toString() gives the text
        // "null", so these fields are never Kotlin null.
        phone = intent.getStringExtra("phone").toString()
        type = intent.getStringExtra("type").toString()
        wxCode = intent.getStringExtra("wxCode").toString()
        areaCode = intent.getStringExtra("areaCode").toString()
        //开始倒计时
        findViewById<TextView>(R.id.tv_phone_tip).text =
            "已发送验证码至${phone(phone, areaCode)}"
        // This first assigns the lateinit timer, which must happen before any callback below calls
        // timer.cancel().
        startCount()

        // The toast and a new countdown appear before the request returns. The area code is sent
        // empty for "86" and unchanged otherwise.
        findViewById<TextView>(R.id.tv_tip).setOnClickListener { //重新获取验证码
            ToastUtil.showShortToast("短信发送成功")
            startCount()
            findViewById<VerificationCodeInputView>(R.id.v_verify).clearCode()
            // The view model decides when this lambda runs. It stops the countdown, clears the
            // input and makes the tip clickable again with its resend text.
            mViewModel.getLoginVerifyCode(phone, if (areaCode != "86") areaCode else "") {
                findViewById<VerificationCodeInputView>(R.id.v_verify).clearCode()
                timer.cancel()
                findViewById<TextView>(R.id.tv_tip).text = "点击重新获取"
                findViewById<TextView>(R.id.tv_tip).isClickable = true

            }
        }
        findViewById<VerificationCodeInputView>(R.id.v_verify).setOnInputListener(object :
            VerificationCodeInputView.OnInputListener {
            override fun onInput() {
                //分别触发，开始输入，输入中
            }

            // Only the types "phoneLogin" and "wechatLogin" act here; any other type, including
            // "null", does nothing.
            override fun onComplete(code: String) {
                //手机登录
                if (type == "phoneLogin") {


                    // The area code maps as in the resend call: "86" becomes "" and "852" stays
                    // "852". Success is reported through loginResult.
                    mViewModel.phoneLogin(LoginRequestBody(
                        phone = phone, captcha = code, deviceType = "1", loginType = "2",
                        code = if (areaCode != "86") areaCode else ""
                    )
                    ) {
                        findViewById<VerificationCodeInputView>(R.id.v_verify).clearCode()
                        timer.cancel()
                        findViewById<TextView>(R.id.tv_tip).text = "点击重新获取"
                        findViewById<TextView>(R.id.tv_tip).isClickable = true
                        // Unlike the resend callback, this one also resets the tip colour to
                        // text_14.
                        findViewById<TextView>(R.id.tv_tip).setTextColor(
                            ContextCompat.getColor(
                                this@InputVerifyCodeActivity, R.color.text_14
                            )
                        )

                    }
                    //微信绑定手机号
                } else if (type == "wechatLogin") {
                    // This passes the phone as mobile and the entered code as verifyCode, along
                    // with the stored wxCode. The answer arrives through wxLoginResult.
                    mViewModel.wxLoginBindPhone(
                        LoginRequestBody(
                            type = "3", code = if (areaCode != "86") areaCode else "",
                            loginType = "2", mobile = phone, verifyCode = code, wechatCode = wxCode
                        )
                    )
                }


            }
        })
        //倒计时
        val codeResult = mViewModel.codeResult
        // Each true value starts a fresh timer and replaces the timer reference.
        codeResult.observe(this) {
            if (it) {
                startCount()
            }
        }
        //登录
        val loginResult = mViewModel.loginResult
        loginResult.observe(this) {
            // Both gradeCode branches open MainActivity, report RESULT_OK and finish. Only
            // Setting.hasBind changes where a login goes.
            if (Setting.hasBind) {
                if (it?.gradeCode == "-1") {
                    startActivity(Intent(this, MainActivity::class.java))
                    setResult(RESULT_OK)
                    finish()
                }else{
                    startActivity(Intent(this, MainActivity::class.java))
                    setResult(RESULT_OK)
                    finish()
                }
            } else {
                // A null result still launches the bind screen, with empty strings for the picture
                // and nick.
                activityForBindInviteCode.launch(
                    Intent(this, BindInviteCodeActivity::class.java).putExtra("type", type)
                        .putExtra("headPicUrl", it?.headPicUrl ?: "")
                        .putExtra("nick", it?.nick ?: "")
                )

            }
        }

        //微信登录
        val wxLoginResult = mViewModel.wxLoginResult
        wxLoginResult.observe(this) {
            Setting.setToken(it?.accessToken ?: "")
            Setting.setNickName(it?.nick ?: "")
            // The user info is read, changed and assigned back, so the Setting.userInfo setter
            // receives the edited object.
            val userInfo = Setting.userInfo
            userInfo.headPicUrl = it?.headPicUrl ?: ""
            userInfo.invitationCode = it?.invitationCode ?: ""
            userInfo.userId = it?.userId ?: ""
            Setting.setGradeCode(it?.gradeCode ?: "")
            Setting.userInfo = userInfo
            //将用户信息传递到七鱼后台
            val userInfo_qiyu = YSFUserInfo().apply {
                userId = it?.userId ?: ""
            }
            Unicorn.setUserInfo(userInfo_qiyu)
            Unicorn.updateOptions(KiddolApp.application.options())
            // hasBind is only ever set to true here, when both invitationCode and username are
            // non-empty. It is never cleared.
            if (!TextUtils.isEmpty(it?.invitationCode) && !TextUtils.isEmpty(it?.username)) {
                Setting.setHasBind(true)
            }
            // A missing invitation code leads to the bind screen whether or not a username came
            // back.
            if (it?.invitationCode.isNullOrEmpty()) {
                activityForBindInviteCode.launch(
                    Intent(
                        this, BindInviteCodeActivity::class.java
                    ).putExtra("type", "wechatLogin")
                        .putExtra("headPicUrl", it?.headPicUrl ?: "")
                        .putExtra("nick", it?.nick ?: "")
                )
            } else {
                if (it?.gradeCode == "-1") {
                    startActivity(Intent(this, MainActivity::class.java))
                    setResult(RESULT_OK)
                    finish()
                }else{
                    startActivity(Intent(this, MainActivity::class.java))
                    setResult(RESULT_OK)
                    finish()
                }

            }
        }


    }


    /**
     * startCount replaces this reference without cancelling the timer it held before.
     */
    lateinit var timer: KiddolCountDownTimer
    private fun startCount() {
        // The timer runs 60,000 ms in 1,000 ms ticks and drives tv_tip.
        timer = KiddolCountDownTimer(this, findViewById<TextView>(R.id.tv_tip), 60 * 1000, 1000)
        timer.start()
    }

    //隐藏手机号中间几位，非 86 区号时加上区号前缀
    private fun phone(phoneStr: String, code: String): String {
        var masked = phoneStr
        // For example, the 11-digit "13812345678" keeps "138", then "****", then "5678". Lengths 5
        // to 8 keep the first four characters and star the rest, so "123456" becomes "1234**".
        // Shorter strings pass through unchanged.
        if (phoneStr.length > 8) {
            masked = phoneStr.substring(0, phoneStr.length - 8) + "****" +
                    phoneStr.substring(phoneStr.length - 4, phoneStr.length)
        } else if (phoneStr.length == 5) {
            masked = phoneStr.substring(0, 4) + "*"
        } else if (phoneStr.length == 6) {
            masked = phoneStr.substring(0, 4) + "**"
        } else if (phoneStr.length == 7) {
            masked = phoneStr.substring(0, 4) + "***"
        } else if (phoneStr.length == 8) {
            masked = phoneStr.substring(0, 4) + "****"
        }
        return if (code != "86" && !TextUtils.isEmpty(code)) "+$code $masked" else masked
    }

    /**
     * The launcher is registered in a property initializer, during construction, because the
     * Activity Result API requires registration before the activity is started.
     */
    private val activityForBindInviteCode =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Passing RESULT_OK on lets the screen that opened this one close the login flow
                // as well.
                setResult(RESULT_OK)
                finish()
            }

        }

}
