/*
 * Dialog that offers picking a photo or taking one and forwards each tap to an optional
 * caller-supplied listener. Choosing an option does not close the dialog, so the listener decides
 * what happens next. The close icon and the view_transfer_dialog area dismiss it.
 */
package com.mq.kiddo.partner.ui.member.dialog

import android.view.View
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.dialog.ViewHolder
import com.mq.kiddo.partner.R

class TransferPhotoPickerDialog : BaseDialog() {

    var onPickPhotoClickListener: OnPickPhotoClickListener? = null
    var onTakePhotoClickListener: OnTakePhotoClickListener? = null
    /**
     * The property setter already compiles to setOnPickPhotoClickListener with this signature, so
     * JvmName renames these methods to avoid a JVM clash; Java callers use setPickListener and
     * setTakeListener.
     */
    @JvmName("setPickListener") fun setOnPickPhotoClickListener(l: OnPickPhotoClickListener?) { onPickPhotoClickListener = l }
    @JvmName("setTakeListener") fun setOnTakePhotoClickListener(l: OnTakePhotoClickListener?) { onTakePhotoClickListener = l }

    companion object {
        /**
         * Factory with no arguments; listeners are attached afterwards.
         */
        fun newInstance(): TransferPhotoPickerDialog {
            return TransferPhotoPickerDialog()
        }
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_photo_pick_transfer
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // With no listener set, a tap does nothing and the dialog stays open.
        holder?.setOnClickListener(R.id.tv_pick_photo) { v: View ->
            if (onPickPhotoClickListener != null) onPickPhotoClickListener!!.onPickPhotoClick()
        }
        holder?.setOnClickListener(R.id.tv_take_photo) { v: View ->
            if (onTakePhotoClickListener != null) onTakePhotoClickListener!!.onTakePhotoClick()
        }
        holder?.setOnClickListener(R.id.img_close) { v: View -> dialog?.dismiss() }
        holder?.setOnClickListener(R.id.view_transfer_dialog) { v: View -> dialog?.dismiss() }
    }

    /**
     * 选择照片方式
     */
    interface OnPickPhotoClickListener {
        fun onPickPhotoClick()
    }

    /**
     * 拍照方式
     */
    interface OnTakePhotoClickListener {
        fun onTakePhotoClick()
    }
}
