/*
 * Shows a dialog with a circular percentage view and one button, for tracking a download. The host
 * sets onProgressDialogListener, shows the fragment, then pushes values through setProgress. Back
 * presses and outside touches do not close it, so the button is the only way out: it notifies the
 * listener, then dismisses.
 */
package com.mq.kiddo.partner.ui.document.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.widget.ProgressPercenView

class CircleProgressDialog : DialogFragment() {

    private var mContext:Context? = null

    /**
     * Assigned only when onCreateDialog inflates the content, so setProgress and getProgress throw
     * if called before the dialog exists.
     */
    private lateinit var mProgress: ProgressPercenView

    private lateinit var mTvBtn: TextView

    /**
     * May stay null, in which case the button only dismisses the dialog.
     */
    var onProgressDialogListener:OnProgressDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mContext = context
        val dialog = AlertDialog.Builder(mContext)
            .setView(onCreateDialogContentView(savedInstanceState))
            .create()
        // Color 0 is fully transparent, so only the inflated layout shows, in a window fixed at
        // 200 by 200 pixels.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.setLayout(200, 200)
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        return dialog
    }

    private fun onCreateDialogContentView(savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress_percent, null)
        mProgress = view.findViewById(R.id.circleProgressView)
        mTvBtn = view.findViewById(R.id.tv_dialog_progress_btn)
        mTvBtn.setOnClickListener{
            this.onProgressDialogListener?.cancelDownload()
            this.dismiss()
        }
        return view
    }

    fun setProgress(progress:Float){
        mProgress.setProgress(progress)
    }

    fun getProgress():Float{
        return mProgress.getProgress()
    }

    fun interface OnProgressDialogListener{
        fun cancelDownload()
    }
}
