/*
 * Shows a non-cancelable alert with fee tip text, where the confirm button, the close icon and the
 * back key all call onTodoClickListener.onAgree. The text comes from the constructor and is
 * written to the saved state in onSaveInstanceState. onCreateDialog restores it before inflating
 * the content view, so the text survives recreation through the no-argument constructor. The
 * listener is not saved, so after recreation it stays null until a caller sets it again.
 */
package com.mq.kiddo.partner.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mq.kiddo.partner.R

/**
 *  desc   :导入费用提示弹窗
 */
class ImportFeeTipsDialog(textStr: String) : DialogFragment() {

    /**
     * Used when the system recreates the fragment. The text is empty until onCreateDialog restores
     * it from the saved state.
     */
    constructor() : this("")

    private var mContext: Context? = null

    var onTodoClickListener: OnTodoClickListener? = null
    /**
     * Renamed on the JVM because the onTodoClickListener property already generates a setter named
     * setOnTodoClickListener.
     */
    @JvmName("setTodoListener") fun setOnTodoClickListener(l: OnTodoClickListener?) { onTodoClickListener = l }

    /**
     * Held in a field, not in the arguments bundle; it is kept across recreation by the system
     * through the saved instance state.
     */
    var mTextStr: String = textStr

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TEXT_STR, mTextStr)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mContext = context
        // Must run before onCreateDialogContentView, which copies mTextStr into the content
        // TextView.
        savedInstanceState?.getString(KEY_TEXT_STR)?.let { mTextStr = it }
        return AlertDialog.Builder(mContext)
            .setView(onCreateDialogContentView(savedInstanceState))
            .create().apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                // Returns true for every key, so no key reaches default handling. The back key
                // only calls onAgree; this code does not dismiss the dialog.
                setOnKeyListener { _, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onTodoClickListener?.onAgree()
                    }
                    true
                }
            }
    }


    private fun onCreateDialogContentView(savedInstanceState: Bundle?): View {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.dialog_import_fee_tips, null)
        view.findViewById<TextView>(R.id.tv_fee_tip_content).text = mTextStr
        view.findViewById<TextView>(R.id.tv_confirm)
            .setOnClickListener {
                onTodoClickListener?.onAgree()
            }
        view.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                onTodoClickListener?.onAgree()
            }
        return view
    }
    interface OnTodoClickListener {
        fun onAgree()
    }

    companion object {
        private const val KEY_TEXT_STR = "text_str"

        fun newInstance(string: String): ImportFeeTipsDialog {
            val args = Bundle()
            val fragment = ImportFeeTipsDialog(string)
            // The bundle is left empty; the text travels only through the constructor field and
            // the saved state.
            fragment.arguments = args
            return fragment
        }
    }
}
