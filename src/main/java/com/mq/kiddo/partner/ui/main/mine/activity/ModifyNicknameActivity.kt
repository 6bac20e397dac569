/*
 * Edits the user's nickname. The field starts from Setting.userInfo.nickName, a text watcher keeps
 * mNickname and the n/20 counter in step with it, and tv_save sends mNickname to
 * ModifyNicknameViewModel. A true modifyResult writes the name into the stored user info, posts
 * EventUserInfoUpdate(true) through EventBusUtil and closes the screen.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.ui.main.mine.viewmodel.ModifyNicknameViewModel
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.android.synthetic.main.activity_modify_nickname.*

class ModifyNicknameActivity : BaseVMActivity<ModifyNicknameViewModel>() {

    // Mirrors the edit text and is the value that gets saved; it is filled in initView before the
    // watcher is added.
    private var mNickname = ""

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, ModifyNicknameActivity::class.java))
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_modify_nickname
    }

    override fun viewModelClass(): Class<ModifyNicknameViewModel> {
        return ModifyNicknameViewModel::class.java
    }

    override fun initView() {
        mNickname = Setting.userInfo.nickName
        edt_nickname.setText(Setting.userInfo.nickName)
        tv_count.text = "${Setting.userInfo.nickName.length}/20"
        iv_back.setOnClickListener { finish() }
        tv_save.setOnClickListener {
            // Only the blank check trims: "  " is rejected, while " Bob " is sent with its spaces.
            if (TextUtils.isEmpty(mNickname.trim())) {
                ToastUtil.showShortToast("请输入昵称")
            } else {
                mViewModel.modifyNickname(mNickname)
            }
        }
        edt_nickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mNickname = if (s == null) "" else edt_nickname.text.toString()
                // The 20 in the counter is only display text here; this code does not cut the name
                // to that length.
                tv_count.text = "${mNickname.length}/20"
            }
        })
        mViewModel.modifyResult.observe(this) {
            if (it) {
                ToastUtil.showShortToast("昵称修改成功")
                val userInfo = Setting.userInfo
                // Assigning userInfo back afterwards runs the Setting.userInfo setter with the new
                // name.
                userInfo.nickName = mNickname
                Setting.userInfo = userInfo

                EventBusUtil.post(EventUserInfoUpdate(true))
                finish()
            }
        }
    }
}
