/*
 * Shows a cancel-blocking prompt with a title, a message and one tappable action text, all taken
 * from fragment arguments. A factory in the companion object packs the values into a Bundle,
 * onCreate copies them into fields, and onCreateDialog wraps the inflated layout in an
 * AlertDialog. Tapping the action text only forwards to onTodoClickListener and does not dismiss,
 * so the listener must close the dialog itself if needed.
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

class KiddolTodoTioDialog : DialogFragment() {
    private var title: String = ""
    private var content: String = ""
    private var todo: String = ""
    private var canCancel: Boolean = false
    private var mContext: Context? = null


    /**
     * Missing keys fall back to empty strings and false, so a fragment created without arguments
     * shows blank text and cannot be cancelled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("TITLE", "")
            content = it.getString("CONTENT", "")
            todo = it.getString("TODO", "")
            canCancel = it.getBoolean("CANCANCEL", false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Stored so onCreateDialogContentView, called on the next lines, inflates with the same
        // context as the builder.
        mContext = context
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        val dialog: AlertDialog = builder.setView(onCreateDialogContentView(savedInstanceState)).create()
        // Outside taps and, through isCancelable, the back key are both governed by the same flag;
        // with the three-argument factory it stays false.
        dialog.setCanceledOnTouchOutside(canCancel)
        isCancelable = canCancel
        return dialog
    }

    private fun onCreateDialogContentView(savedInstanceState: Bundle?): View {
        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        // Inflated with a null root because AlertDialog.setView supplies the parent.
        val contentView: View = inflater.inflate(R.layout.dialog_todo_tip, null)
        contentView.findViewById<TextView>(R.id.tv_title).text = title
        contentView.findViewById<TextView>(R.id.tv_content).text = content
        contentView.findViewById<TextView>(R.id.tv_todo).text = todo
        contentView.findViewById<TextView>(R.id.tv_todo).setOnClickListener {
            onTodoClickListener?.onTodoClick()
        }
        return contentView
    }

    companion object {
        /**
         * Leaves out CANCANCEL, so onCreate reads false and the dialog cannot be dismissed by the
         * user.
         */
        fun newInstance(title: String, content: String, todo: String): KiddolTodoTioDialog {
            val args = Bundle()
            args.putString("TITLE", title)
            args.putString("CONTENT", content)
            args.putString("TODO", todo)

            val fragment = KiddolTodoTioDialog()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(title: String, content: String, todo: String, canCancel: Boolean): KiddolTodoTioDialog {
            val args = Bundle()
            args.putString("TITLE", title)
            args.putString("CONTENT", content)
            args.putString("TODO", todo)
            args.putBoolean("CANCANCEL", canCancel)

            val fragment = KiddolTodoTioDialog()
            fragment.arguments = args
            return fragment
        }
    }


    interface OnTodoClickListener {
        fun onTodoClick()
    }

    /**
     * Held only on this instance and not in arguments, so a fragment recreated by the system has
     * no listener until one is set again.
     */
    var onTodoClickListener: OnTodoClickListener? = null
    @JvmName("setTodoListener") fun setOnTodoClickListener(l: OnTodoClickListener?) { onTodoClickListener = l }

}
