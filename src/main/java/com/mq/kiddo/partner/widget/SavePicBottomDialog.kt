package com.mq.kiddo.partner.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.partner.R

/**
 * Bottom sheet with "保存图片" and "取消". Saving calls the listener, then closes.
 */
class SavePicBottomDialog : DialogFragment() {

    private var onSavePhotoClickListener: OnSavePhotoClickListener? = null

    fun setOnSavePicClickListener(listener: OnSavePhotoClickListener?) {
        onSavePhotoClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.bottomToTopDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_save_pic, container, false)
        view.findViewById<TextView>(R.id.tv_save_pic).setOnClickListener {
            onSavePhotoClickListener?.onSavePhotoClick()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
    }

    interface OnSavePhotoClickListener {
        fun onSavePhotoClick()
    }
}
