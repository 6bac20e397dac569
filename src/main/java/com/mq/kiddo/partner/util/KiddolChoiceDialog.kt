/*
 * Shows a non-cancelable two-button dialog whose title, tip and button labels come from fragment
 * arguments. onCreateDialog stores the context first, then builds the custom content view from it
 * and wraps that view in an AlertDialog. Button clicks are only forwarded to
 * onChoiceClickListener; the dialog never dismisses itself, so the listener decides whether to
 * close it.
 */
package com.mq.kiddo.partner.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.partner.R

class KiddolChoiceDialog : DialogFragment() {
    companion object {
        fun newInstance(title: String, tip: String, left: String, right: String) : KiddolChoiceDialog {
            val args = Bundle()
            args.putString("TITLE", title)
            args.putString("TIP", tip)
            args.putString("LEFT", left)
            args.putString("RIGHT", right)
            val fragment = KiddolChoiceDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onCreateDialog before the content view is inflated, because onCreateDialogContentView
     * reads it.
     */
    private var mContext: Context? = null
    private var title: String = ""
    private var tip: String = ""
    private var left: String = ""
    private var right: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            title = requireArguments().getString("TITLE", "")
            tip = requireArguments().getString("TIP", "")
            left = requireArguments().getString("LEFT", "")
            right = requireArguments().getString("RIGHT", "")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mContext = context
        val dialog = AlertDialog.Builder(mContext)
            .setView(onCreateDialogContentView(savedInstanceState))
            .create()
        dialog.setCanceledOnTouchOutside(false)
        // Together with setCanceledOnTouchOutside(false), this blocks both back press and outside
        // taps, so only a call to dismiss closes the dialog.
        isCancelable = false
        return dialog
    }

    private fun onCreateDialogContentView(savedInstanceState: Bundle?): View {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.dialog_choice, null)
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_tip).text = tip
        view.findViewById<TextView>(R.id.tv_left).text = left
        view.findViewById<TextView>(R.id.tv_right).text = right
        view.findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // If no listener has been set, a click does nothing.
            onChoiceClickListener?.run {
                onLeftClick()
            }
        }
        view.findViewById<TextView>(R.id.tv_right).setOnClickListener {
            onChoiceClickListener?.run {
                onRightClick()
            }
        }
        return view
    }

    var onChoiceClickListener: OnChoiceClickListener? = null
    /**
     * The var already generates a JVM setter named setOnChoiceClickListener with the same
     * signature, so this function is renamed to setChoiceListener on the JVM to avoid a clash.
     */
    @JvmName("setChoiceListener") fun setOnChoiceClickListener(l: OnChoiceClickListener?) { onChoiceClickListener = l }

    interface OnChoiceClickListener {
        fun onLeftClick()
        fun onRightClick()
    }
}
