/*
 * Shows a dialog that asks the user to complete their profile. It is prefilled from
 * Setting.userInfo with the phone number, nickname and avatar. On confirm it checks the nickname
 * and real-name fields and passes both to onImproveDialogClickListener. Avatar taps are forwarded
 * to the same listener, and setHeadImg later swaps the avatar once a new image URL is known.
 */
package com.mq.kiddo.partner.ui.main.home.dialog

import android.widget.EditText
import android.widget.ImageView
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.dialog.ViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil

class ImproveInfoDialog : BaseDialog() {
    private lateinit var mImgHead: ImageView
    companion object {
        fun newInstance(): ImproveInfoDialog {
            return ImproveInfoDialog()
        }
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.setText(R.id.tv_improve_phone, "手机号：${Setting.userInfo.mobile}")
        holder?.setText(R.id.edt_improve_nickname, Setting.userInfo.nickName)
        // mImgHead is only assigned here, so setHeadImg must not be called before the dialog has
        // bound its view.
        mImgHead = holder?.getView(R.id.img_improve_head) as ImageView
        GlideImageLoader.displayCircleImg(context, Setting.userInfo.headPicUrl,
            R.drawable.ic_default_avatar, mImgHead)
        holder?.setOnClickListener(R.id.tv_improve_confirm) {
            // Both fields are read when the button is tapped, so any edits the user made are used.
            // After trimming, input that is only spaces counts as empty.
            val nickname = view!!.findViewById<EditText>(R.id.edt_improve_nickname).text.toString().trim()
            val realName = view!!.findViewById<EditText>(R.id.edt_improve_real_name).text.toString().trim()
            // The nickname is checked first, so if both fields are empty only the nickname toast
            // appears. The dialog does not dismiss itself on confirm.
            when {
                nickname.isEmpty() -> {
                    ToastUtil.showShortToast("请输入昵称")
                }
                realName.isEmpty() -> {
                    ToastUtil.showShortToast("请输入姓名")
                }
                else -> {
                    // If no listener is set, a valid confirm does nothing.
                    onImproveDialogClickListener?.onConfirmClick(nickname, realName)
                }
            }
        }
        holder?.setOnClickListener(R.id.img_close) {
            dialog?.dismiss()
        }
        holder?.setOnClickListener(R.id.img_improve_head) {
            onImproveDialogClickListener?.onPhotoClick()
        }
    }

    interface OnConfirmClickListener {
        fun onConfirmClick(nickname: String, realName: String)
        fun onPhotoClick()
    }

    var onImproveDialogClickListener: OnConfirmClickListener? = null

    override fun intLayoutId(): Int {
        return R.layout.dialog_improve_info
    }

    fun setHeadImg(url: String) {
        GlideImageLoader.displayCircleImg(context, url,
            R.drawable.ic_default_avatar, mImgHead)
    }

}
