/*
 * A bottom sheet with three choices: pick a photo, take a photo, or cancel. The style from
 * onCreate and the window settings in onCreateView make it span the full width at the bottom of
 * the screen. Pick and take only forward to their listeners and leave the dialog open; cancel
 * dismisses it. Listeners live on the instance, so they must be set again after the system
 * recreates the fragment.
 */
package com.mq.kiddo.partner.util

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.partner.R

class PhotoPickerDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.bottomToTopDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        if (dialog != null) {
            // Removes the title area so only the inflated layout shows; this must happen before
            // the dialog gets its content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            val window = dialog.window
            if (window != null) {
                // Clears the default padding; without it, the full-width setting below would still
                // leave margins at the sides.
                window.decorView.setPadding(0, 0, 0, 0)
                // 获得window窗口的属性
                val lp = window.attributes
                // 设置窗口宽度为充满全屏
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                // 设置窗口高度为包裹内容
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                // 将窗口展示在底部
                lp.gravity = Gravity.BOTTOM
                // 设置窗口背景色为透明
                window.setBackgroundDrawableResource(R.color.transparent)
                // 将设置好的属性set回去
                window.attributes = lp
            }
        }
        // A null root means the layout's own root attributes are ignored; the size comes from the
        // window settings above.
        val inflate = inflater.inflate(R.layout.dialog_photo_pick, null)
        initViews(inflate)
        return inflate
    }

    private fun initViews(inflate: View) {
        inflate.findViewById<TextView>(R.id.tv_pick_photo).setOnClickListener {
            onPickPhotoClickListener?.onPickPhotoClick()
        }
        inflate.findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            onTakePhotoClickListener?.onTakePhotoClick()
        }
        inflate.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Only cancel closes the dialog; the pick and take handlers leave closing to their
            // listeners.
            dismiss()
        }
    }

    companion object {

        fun newInstance(): PhotoPickerDialog {
            return PhotoPickerDialog()
        }
    }

    interface OnPickPhotoClickListener {
        fun onPickPhotoClick()
    }

    interface OnTakePhotoClickListener {
        fun onTakePhotoClick()
    }

    /**
     * Either listener may be null, in which case tapping its row does nothing.
     */
    var onPickPhotoClickListener: OnPickPhotoClickListener? = null
    var onTakePhotoClickListener: OnTakePhotoClickListener? = null
    @JvmName("setPickListener") fun setOnPickPhotoClickListener(l: OnPickPhotoClickListener?) { onPickPhotoClickListener = l }
    @JvmName("setTakeListener") fun setOnTakePhotoClickListener(l: OnTakePhotoClickListener?) { onTakePhotoClickListener = l }
}
