package com.mq.kiddo.partner.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.partner.R

/**
 * First-launch privacy consent: the policy text with a disagree and an agree button. It cannot be
 * cancelled; the listeners decide what happens.
 */
class PrivacyDialog : DialogFragment() {

    private var onCancelClickListener: OnCancelClickListener? = null
    private var onAgreeClickListener: OnAgreeClickListener? = null

    fun setOnCancelClickListener(listener: OnCancelClickListener?) {
        onCancelClickListener = listener
    }

    fun setOnAgreeClickListener(listener: OnAgreeClickListener?) {
        onAgreeClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_privacy, null)
        view.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            onCancelClickListener?.onCancelClick()
        }
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            onAgreeClickListener?.onAgreeClickListener()
        }
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setView(view).create()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    interface OnAgreeClickListener {
        fun onAgreeClickListener()
    }

    companion object {
        fun newInstance(): PrivacyDialog = PrivacyDialog()
    }
}
