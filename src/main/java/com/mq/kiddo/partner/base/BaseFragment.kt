/*
 * Base fragment that inflates layoutRes(), registers with the default EventBus once its view
 * exists and unregisters in onDestroy, both only when useEventBus() is true. A single progress
 * dialog is created lazily and shown through childFragmentManager. The empty onNetworkChangeEvent
 * gives every subclass at least one @Subscribe method, which EventBus needs before it accepts a
 * registration.
 */
package com.mq.kiddo.partner.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.mq.kiddo.common.dialog.ProgressDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {

    private var progressDialogFragment: ProgressDialogFragment? = null

    @LayoutRes
    open fun layoutRes(): Int = 0

    open fun useEventBus(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with a null parent, so the layout root's own layout_ params are not resolved
        // against the container.
        return inflater.inflate(layoutRes(), null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (useEventBus()) {
            // onViewCreated runs again each time the view is recreated, for example when returning
            // from the back stack, while registration lasts until onDestroy; this check stops a
            // second register, which EventBus would reject.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }
    }

    fun showProgressDialog(@StringRes message: Int?) {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment!!.run {
            if (!isAdded) {
                // Shown through childFragmentManager, so the dialog belongs to this fragment and
                // not to the activity.
                show(this@BaseFragment.childFragmentManager, message, false)
            }
        }
    }

    fun dismissProgressDialog() {
        progressDialogFragment?.run {
            if (isVisible) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Subscribe events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: String) {
    }

}
