/*
 * Shows the user's dedicated service contact. initData asks the view model for the contact's info.
 * The observer stores the result in mSuperUserInfo and fills the avatar, nickname, masked phone
 * number, invite code and WeChat row. The long-press handlers read that cached entity: before data
 * arrives, the phone handler does nothing and the WeChat and invite-code handlers copy an empty
 * string. Whether the WeChat row and its tip wording appear depends on the contact having a WeChat
 * number.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.main.mine.viewmodel.ServeMasterViewModel
import com.mq.kiddo.partner.util.GlideImageLoader

class ServeMasterActivity : BaseVMActivity<ServeMasterViewModel>() {

    companion object {
        fun open(context: Context) = context.startActivity(
            Intent(context, ServeMasterActivity::class.java)
        )
    }

    /**
     * Null until the observer delivers data; a later null emission clears it but leaves the views
     * as they were.
     */
    private var mSuperUserInfo: UserEntity? = null

    override fun layoutRes(): Int = R.layout.activity_serve_master

    override fun viewModelClass(): Class<ServeMasterViewModel> = ServeMasterViewModel::class.java

    override fun initData() {
        mViewModel.querySuperUserInfo()
    }

    override fun initView() {
        setToolbarTitle("专属服务管家")

        findViewById<LinearLayout>(R.id.layout_phone).setOnLongClickListener {
            mSuperUserInfo?.let {
                if (!TextUtils.isEmpty(it.mobile)) {
                    // Code "86" copies the bare number; any other code is joined directly in front
                    // of it, with no plus sign or space, unlike the displayed form.
                    if (it.mobileCode == "86") {
                        copyTextIntoClipboard(it.mobile)
                    } else {
                        copyTextIntoClipboard(it.mobileCode + it.mobile)
                    }
                    showToast("手机号已复制")
                }
            }
            // Returning true consumes the long press, so no click is delivered after it.
            true
        }

        findViewById<LinearLayout>(R.id.layout_wechat).setOnLongClickListener {
            copyTextIntoClipboard(mSuperUserInfo?.weChatNum ?: "")
            showToast("微信号已复制")
            true
        }

        findViewById<TextView>(R.id.tv_invite_code).setOnLongClickListener {
            copyTextIntoClipboard(mSuperUserInfo?.invitationCode ?: "")
            showToast("邀请码已复制")
            true
        }

        mViewModel.superUserInfo.observe(this) {
            mSuperUserInfo = it
            it?.let { info ->
                GlideImageLoader.displayCircleImgWithError(this, info.headPicUrl, findViewById<ImageView>(R.id.iv_user))
                // An empty or null nickname, phone or invite code shows a placeholder instead.
                findViewById<TextView>(R.id.tv_nickname).text = if (TextUtils.isEmpty(info.nickName)) {
                    "无"
                } else {
                    info.nickName
                }
                findViewById<TextView>(R.id.tv_phone).text = if (TextUtils.isEmpty(info.mobile)) {
                    "无"
                } else {
                    // The label shows the masked form; only the long-press copy gives the full
                    // number.
                    phone(info.mobile, info.mobileCode)
                }
                findViewById<TextView>(R.id.tv_invite_code).text = if (TextUtils.isEmpty(info.invitationCode)) {
                    "邀请码：无"
                } else {
                    "邀请码：${info.invitationCode}"
                }

                // With no WeChat number the row is hidden and the tip leaves WeChat out of the
                // list of copyable items.
                if (TextUtils.isEmpty(info.weChatNum)) {
                    findViewById<TextView>(R.id.tv_tip).text = "长按手机号、邀请码可复制"
                    findViewById<LinearLayout>(R.id.layout_wechat).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_tip).text = "长按手机号、微信号、邀请码可复制"
                    findViewById<TextView>(R.id.tv_wechat).text = info.weChatNum
                    findViewById<LinearLayout>(R.id.layout_wechat).visibility = View.VISIBLE
                }
            }
        }
    }

    // Masks part of the number and prefixes any country code other than 86.
    private fun phone(
        phone: String,
        code: String?
    ): String {
        var phone2 = phone
        // Above 8 characters the last four stay and the four before them are starred:
        // "13812345678" gives "138****5678".
        phone2 = if (phone2.length > 8) {
            phone2.substring(
                0,
                phone2.length - 8
            ) + "****" + phone2.substring(phone2.length - 4, phone2.length)
        } else if (phone2.length == 5) {
            phone2.substring(0, 4) + "*"
        } else if (phone2.length == 6) {
            phone2.substring(0, 4) + "**"
        } else if (phone2.length == 7) {
            phone2.substring(0, 4) + "***"
        } else if (phone2.length == 8) {
            phone2.substring(0, 4) + "****"
        } else {
            // Four characters or fewer, including empty, are shown unchanged.
            phone2
        }
        // TextUtils.isEmpty treats a null code as empty, so only a non-empty code other than "86"
        // is added, as in "+852 1234****".
        if (code != "86" && !TextUtils.isEmpty(code)) {
            phone2 = "+$code $phone2"
        }
        return phone2
    }

}
