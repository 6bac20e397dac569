/*
 * Second step of changing the mobile number: it takes phone and areaCode from the intent, shows a
 * masked copy of the number and runs a countdown on tv_tip. Resending through tv_tip and
 * completing the code in v_verify both go to ModifyMobileCodeVerifyViewModel. Their callbacks
 * clear the input, stop the countdown and make tv_tip clickable again. When modifyPhoneResult
 * emits, the stored user info gets the new number and the screen returns RESULT_OK to its caller.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.app.Activity
import android.text.TextUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.mine.viewmodel.ModifyMobileCodeVerifyViewModel
import com.mq.kiddo.partner.util.KiddolCountDownTimer
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.wynsbin.vciv.VerificationCodeInputView
import kotlinx.android.synthetic.main.activity_modify_mobile_verify_code.*

class ModifyMobileCodeVerifyActivity : BaseVMActivity<ModifyMobileCodeVerifyViewModel>() {

    private lateinit var phone: String
    lateinit var timer: KiddolCountDownTimer
    private var areaCode = "86"

    override fun layoutRes(): Int {
        return R.layout.activity_modify_mobile_verify_code
    }

    override fun viewModelClass(): Class<ModifyMobileCodeVerifyViewModel> {
        return ModifyMobileCodeVerifyViewModel::class.java
    }

    override fun initView() {
        phone = intent.getStringExtra("phone").toString()
        areaCode = intent.getStringExtra("areaCode").toString()
        tv_phone_tip.text = "已发送验证码至" + phone(phone, areaCode)
        // The countdown starts at once because the previous screen has already requested a code
        // before opening this one.
        startCount()
        tv_tip.setOnClickListener {
            ToastUtil.showShortToast("短信发送成功")
            startCount()
            v_verify.clearCode()
            // The lambda, whenever the view model calls it, stops the countdown and lets the user
            // tap tv_tip again instead of waiting out the full time.
            mViewModel.getVerifyCode(phone, areaCode) {
                v_verify.clearCode()
                timer.cancel()
                tv_tip.text = "点击重新获取"
                tv_tip.isClickable = true
            }
        }
        v_verify.setOnInputListener(object : VerificationCodeInputView.OnInputListener{
            override fun onInput() {}

            override fun onComplete(code: String) {
                mViewModel.modifyMobile(phone, code, areaCode) {
                    v_verify.clearCode()
                    timer.cancel()
                    tv_tip.text = "点击重新获取"
                    tv_tip.isClickable = true
                }
            }

        })
        // A true result restarts the countdown from the start, on top of the restart already done
        // in the tv_tip click.
        mViewModel.codeResult.observe(this) {
            if (it) {
                startCount()
            }
        }
        mViewModel.modifyPhoneResult.observe(this) {
            ToastUtil.showShortToast("更换手机号成功")
            // The changed object is assigned back so that the Setting.userInfo setter runs with
            // the new mobile.
            val userInfo = Setting.userInfo
            userInfo.mobile = phone
            Setting.userInfo = userInfo

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun startCount() {
        // A new timer is created on every call; the one before is stopped, so cancel() stops all.
        if (::timer.isInitialized) timer.cancel()
        // 60000 ms in total, with a tick every 1000 ms.
        timer = KiddolCountDownTimer(this, tv_tip, 60 * 1000, 1000)
        timer.start()
    }

    // Masks part of the number and prefixes it with the area code unless it is the default one
    private fun phone(phoneStr: String, code: String): String {
        // Example: 13812345678 (11 digits) keeps the first 11-8=3 digits and the last 4, giving
        // 138****5678. 123456 gives 1234**, and a number under 5 digits is shown as is. With code
        // 44, the result becomes +44 followed by the masked number.
        var phone = phoneStr
        if (phoneStr.length > 8) {
            var start = phoneStr.substring(0, phoneStr.length - 8)
            var end = phoneStr.substring(phoneStr.length - 4, phoneStr.length)
            phone = "$start****$end"
        } else if (phoneStr.length == 5) {
            var star = phoneStr.substring(0, 4)
            phone = "$star*"
        } else if (phoneStr.length == 6) {
            var star = phoneStr.substring(0, 4)
            phone = "$star**"
        } else if (phoneStr.length == 7) {
            var star = phoneStr.substring(0, 4)
            phone = "$star***"
        } else if (phoneStr.length == 8) {
            var star = phoneStr.substring(0, 4)
            phone = "$star****"
        }
        if (code != "86" && !TextUtils.isEmpty(code)) {
            phone = "+$code $phone"
        }
        return phone

    }
}
