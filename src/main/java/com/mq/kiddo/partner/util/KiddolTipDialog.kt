/*
 * Shows a single-message dialog whose text comes from the "CONTENT" argument, with one close
 * button. The dialog is non-cancelable, so back press and outside taps are ignored and only the
 * close button dismisses it.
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

class KiddolTipDialog : DialogFragment() {
    companion object {
        fun newInstance(content: String) : KiddolTipDialog {
            val args = Bundle()
            args.putString("CONTENT", content)
            val fragment = KiddolTipDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onCreateDialog before onCreateDialogContentView inflates the layout from it.
     */
    private var mContext: Context? = null
    private var content: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the message stays empty.
        if (arguments != null) {
            content = requireArguments().getString("CONTENT", "")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mContext = context
        val dialog = AlertDialog.Builder(mContext)
            .setView(onCreateDialogContentView(savedInstanceState))
            .create()
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        return dialog
    }

    private fun onCreateDialogContentView(savedInstanceState: Bundle?): View {
        val inflater = LayoutInflater.from(mContext)
        // No parent is given, so the root layout params declared in dialog_tip are not applied
        // when inflating.
        val view = inflater.inflate(R.layout.dialog_tip, null)
        view.findViewById<TextView>(R.id.tv_tip).text = content
        view.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        return view
    }
}
