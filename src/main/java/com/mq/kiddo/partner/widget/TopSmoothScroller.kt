/*
 * Smooth scroller whose vertical and horizontal snap preference is SNAP_TO_START, so the target
 * item ends aligned with the list's start edge.
 */
package com.mq.kiddo.partner.widget

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

// 该RecyclerView实现平滑滚动到顶部
class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }


}
