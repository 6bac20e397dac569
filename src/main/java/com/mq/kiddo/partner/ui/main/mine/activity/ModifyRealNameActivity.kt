/*
 * Lets the user edit their real name and save it. The field and a length counter are filled from
 * the stored user info, and each edit updates mRealName and the counter. The save button sends
 * mRealName to the view model. When the view model reports success, the stored user info takes the
 * same value, an update event is posted and the screen closes. mRealName is the only state shared
 * between the text watcher, the save button and the result observer.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.ui.main.mine.viewmodel.ModifyRealNameViewModel
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil

class ModifyRealNameActivity : BaseVMActivity<ModifyRealNameViewModel>() {

    companion object {
        fun open(context: Context) =
            context.startActivity(
                Intent(context, ModifyRealNameActivity::class.java)
            )
    }

    /**
     * Mirrors the field's current text; both the save request and the success handler read it.
     */
    private var mRealName = ""

    override fun layoutRes(): Int = R.layout.activity_modify_real_name

    override fun viewModelClass(): Class<ModifyRealNameViewModel> =
        ModifyRealNameViewModel::class.java

    override fun initView() {
        mRealName = Setting.userInfo.realName

        findViewById<EditText>(R.id.edt_real_name).setText(Setting.userInfo.realName)
        // The counter shows the character count out of 20, so a three-character name shows "3/20".
        findViewById<TextView>(R.id.tv_count).text = "${Setting.userInfo.realName.length}/20"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Input that is only whitespace counts as empty and shows a prompt toast instead of a
            // request; otherwise the untrimmed text is sent.
            if (TextUtils.isEmpty(mRealName.trim())) {
                ToastUtil.showShortToast("请输入姓名")
            } else {
                mViewModel.modifyName(mRealName)
            }
        }

        findViewById<EditText>(R.id.edt_real_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable gives an empty name; otherwise the text is read back from the
                // field itself.
                mRealName = if (s == null) {
                    ""
                } else {
                    findViewById<EditText>(R.id.edt_real_name).text.toString()
                }
                findViewById<TextView>(R.id.tv_count).text = "${mRealName.length}/20"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        // Only a true result does anything; on false the screen stays open with the text
        // unchanged.
        mViewModel.modifyResult.observe(this) {
            if (it) {
                ToastUtil.showShortToast("姓名修改成功")
                val userInfo = Setting.userInfo
                userInfo.realName = mRealName
                // The user info is reassigned rather than only mutated, so the Setting setter runs
                // with the new name.
                Setting.userInfo = userInfo
                // Tells other screens that the user info changed so they can refresh.
                EventBusUtil.post(EventUserInfoUpdate(true))
                finish()
            }
        }
    }
}
