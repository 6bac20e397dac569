/*
 * Shows a loading dialog. show() stores a message string resource id and a cancel flag, then adds
 * the fragment under a fixed tag. onViewCreated later renders the text and falls back to
 * R.string.loading when the id is null. The id lives only in a field, not in arguments, so a
 * recreated fragment shows the default text.
 */
package com.mq.kiddo.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.mq.kiddo.common.R

/**
 * Description: 加载弹窗
 */
class ProgressDialogFragment : DialogFragment() {

    private lateinit var tvMessage: TextView

    private var messageResId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_progress_dialog, container, false)
        tvMessage = view.findViewById(R.id.tvMessage)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvMessage.text = getString(messageResId ?: R.string.loading)
    }

    /**
     * 显示
     * @param fragmentManager
     * @param messageResId 加载文字id
     * @param isCancelable 是否可以手动取消 true->可以手动取消 false->禁止手动取消
     */
    fun show(fragmentManager: FragmentManager, messageResId: Int?, isCancelable: Boolean = false) {
        this.messageResId = messageResId
        // With the default false, the back press and outside taps do not dismiss the loading
        // dialog.
        setCancelable(isCancelable)
        // DialogFragment.show can throw, for example IllegalStateException after the host has
        // saved its state. The exception is only printed, and the dialog is not shown.
        try {
            this.show(fragmentManager, "progressDialogFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }
}
