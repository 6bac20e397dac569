/*
 * Spaces a two-column grid: even positions, the left column, get half the gap on their right and
 * odd ones on their left, so neighbours end one full 10 dp gap apart, with a full gap below each
 * row.
 */
package com.mq.kiddo.common.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for a two-column grid: half a gap on each inner side, a gap below each item.
 */
class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = DensityUtil.dp2px(context, 10f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position % 2 == 0) outRect.right = space / 2 else outRect.left = space / 2
        outRect.bottom = space
    }
}
