/*
 * Gives dialog fragments one lazily created, reusable progress dialog, shown through this
 * fragment's childFragmentManager so that it belongs to the dialog rather than to the activity.
 */
package com.mq.kiddo.partner.base

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.common.dialog.ProgressDialogFragment

open class BaseDialogFragment:DialogFragment(){
    private  var progressDialogFragment: ProgressDialogFragment? = null

    fun showProgressDialog(@StringRes message: Int?) {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment!!.run {
            // Skips show if the dialog is already added, so repeated calls do not add it twice.
            if (!isAdded) {
                show(this@BaseDialogFragment.childFragmentManager, message, false)
            }
        }
    }

    fun dismissProgressDialog() {
        progressDialogFragment?.run {
            if (isVisible) {
                // Allows dismissal after state is saved, as the activity version does.
                dismissAllowingStateLoss()
            }
        }
    }
}
