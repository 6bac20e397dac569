/*
 * Builds a confirm dialog that cannot be cancelled by the user. newInstance packs the message, the
 * button labels, color resource ids and a single-button flag into the fragment arguments, onCreate
 * reads them back into fields, and onCreateDialog inflates the layout and applies them. Empty
 * strings and zero colors keep the layout's own text and color. Button taps are forwarded to the
 * two listener properties. These are plain fields, not arguments, so the caller must assign them
 * on every instance before a button is pressed.
 */
package com.mq.kiddo.common.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.mq.kiddo.common.R

/**
 * Description: 自定义弹框
 */
class CustomDialog : DialogFragment() {

    private var content = ""

    /**
     * Holds a color resource id, not a color int; it is resolved through ContextCompat.getColor,
     * and 0 means keep the layout color.
     */
    private var leftTextColor = 0

    private var rightTextColor = 0

    private var leftStr = ""

    private var rightStr = ""

    private var isSingleBtn = false//是否显示单个按钮

    /**
     * The lateinit property must be assigned before the right button is tapped, or the click
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onConfirmClickListener: OnConfirmClickListener

    /**
     * The left button calls this; in single-button mode that button is GONE, so it cannot be
     * tapped.
     */
    lateinit var onCancelClickListener: OnCancelClickListener

    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to the same defaults the fields start with, so an instance
        // created without newInstance shows the layout's own text and colors.
        if (arguments != null) {
            content = requireArguments().getString("CONTENT", "")
            leftStr = requireArguments().getString("LEFT_STR", "")
            rightStr = requireArguments().getString("RIGHT_STR", "")
            leftTextColor = requireArguments().getInt("LEFT_BTN_COLOR", 0)
            rightTextColor = requireArguments().getInt("RIGHT_BTN_COLOR", 0)
            isSingleBtn = requireArguments().getBoolean("SINGLE_BTN", false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mContext = context
        // mContext is captured before building the content view, because onCreateDialogContentView
        // uses it for inflation and for color lookup and force-unwraps it there.
        val dialog = AlertDialog.Builder(mContext).setView(onCreateDialogContentView(savedInstanceState)).create()
        dialog.setCanceledOnTouchOutside(false)
        // Together with setCanceledOnTouchOutside(false), this stops both outside taps and the
        // back button from dismissing the dialog. The button handlers below do not dismiss it
        // either.
        isCancelable = false
        return dialog
    }

    private fun onCreateDialogContentView(savedInstanceState: Bundle?): View {
        val inflater = LayoutInflater.from(mContext)
        // The view is inflated without a parent because AlertDialog.Builder.setView takes over
        // hosting it.
        val root = inflater.inflate(R.layout.dialog_custom, null)
        val tvContent = root.findViewById<TextView>(R.id.tv_dialog_title)
        val tvLeftBtn = root.findViewById<TextView>(R.id.tv_dialog_cancel)
        val tvRightBtn = root.findViewById<TextView>(R.id.tv_dialog_confirm)
        val divider = root.findViewById<View>(R.id.view_bottom_divider)
        // Empty values are skipped rather than assigned, so the text defined in the layout stays
        // in place.
        if (content.isNotEmpty()) {
            tvContent.text = content
        }
        if (leftStr.isNotEmpty()) {
            tvLeftBtn.text = leftStr
        }
        if (rightStr.isNotEmpty()) {
            tvRightBtn.text = rightStr
        }
        if (leftTextColor != 0) {
            tvLeftBtn.setTextColor(ContextCompat.getColor(mContext!!, leftTextColor))
        }
        if (rightTextColor != 0) {
            tvRightBtn.setTextColor(ContextCompat.getColor(mContext!!, rightTextColor))
        }
        // Hiding the divider with the left button leaves only the confirm button without a stray
        // separator.
        if (isSingleBtn) {
            tvLeftBtn.visibility = View.GONE
            divider.visibility = View.GONE
        }
        tvLeftBtn.setOnClickListener { onCancelClickListener.onCancelClick() }
        tvRightBtn.setOnClickListener { onConfirmClickListener.onConfirmClickListener() }
        return root
    }

    interface OnConfirmClickListener {
        fun onConfirmClickListener()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    companion object {
        fun newInstance(
            content: String = "",
            leftStr: String = "",
            rightStr: String = "",
            leftTextColor: Int = 0,
            rightTextColor: Int = 0,
            isShowSingleBtn: Boolean = false
        ): CustomDialog {
            // These keys must match the ones read in onCreate, or the values silently fall back to
            // defaults.
            val args = Bundle()
            args.putString("CONTENT", content)
            args.putString("LEFT_STR", leftStr)
            args.putString("RIGHT_STR", rightStr)
            args.putInt("LEFT_BTN_COLOR", leftTextColor)
            args.putInt("RIGHT_BTN_COLOR", rightTextColor)
            args.putBoolean("SINGLE_BTN", isShowSingleBtn)
            val fragment = CustomDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
