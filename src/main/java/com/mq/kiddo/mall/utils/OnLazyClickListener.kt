package com.mq.kiddo.mall.utils

import android.view.View

/**
 * Click listener that forwards to [onLazyClick] only when the view allows a click.
 */
interface OnLazyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Null views and views whose clickEnable() returns false are dropped without calling
        // onLazyClick.
        if (v != null && v.clickEnable()) {
            onLazyClick(v)
        }
    }
    fun onLazyClick(v: View)
}
