/*
 * Lets a user enter an invite code, binds it through BindInviteCodeViewModel, then routes on the
 * result. The "type" extra from the launching intent picks the next screen after a success. After
 * a phone login the user goes on to WeChat binding, otherwise to MainActivity. Success or code
 * 30006 sets RESULT_OK and finishes, and any other code only shows the server message.
 */
package com.mq.kiddo.partner.ui.login.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.login.viewmodel.BindInviteCodeViewModel
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.TextTransformationMethod
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_invite_code.*
import java.util.Locale

class BindInviteCodeActivity : BaseVMActivity<BindInviteCodeViewModel>() {

    private lateinit var type: String
    private lateinit var headPicUrl: String
    private lateinit var nick: String

    override fun layoutRes(): Int {
        return R.layout.activity_bind_invite_code
    }

    override fun viewModelClass(): Class<BindInviteCodeViewModel> {
        return BindInviteCodeViewModel::class.java
    }

    override fun initView() {
        // getStringExtra can return null, and toString() turns that into the text "null" instead
        // of failing, so these lateinit fields are always set here.
        type = intent.getStringExtra("type").toString()
        headPicUrl = intent.getStringExtra("headPicUrl").toString()
        nick = intent.getStringExtra("nick").toString()
        edt_code.transformationMethod = TextTransformationMethod()
        edt_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                tv_confirm.isEnabled = s != null
            }
        })
        tv_confirm.setOnClickListener {
            // The code is upper-cased with Locale.ROOT so the result does not depend on the device
            // language. For example, "ab12" is sent as "AB12".
            val code = edt_code.text.toString().uppercase(Locale.ROOT)
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showShortToast("请先输入邀请码")
            } else {
                // 绑定邀请码
                mViewModel.bindInviteCode(code)
            }
        }
        mViewModel.bindResult.observe(this) {
            // Code 200 also marks the account as bound in Setting. Code 30006 skips that flag and
            // goes straight to MainActivity whatever the type.
            if (it.code == 200) {
                Setting.hasBind = true
                if (type == "phoneLogin") {
                    startActivity(Intent(this, BindWechatActivity::class.java))
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else if (it.code == 30006) {
                startActivity(Intent(this, MainActivity::class.java))
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtil.showShortToast(it.message)
            }

        }
    }
}
