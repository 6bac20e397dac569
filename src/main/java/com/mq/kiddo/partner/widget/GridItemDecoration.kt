package com.mq.kiddo.partner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps between the cells of a grid, in a colour: horizontalSpan between columns (cells keep equal
 * widths), verticalSpan between rows, and below the last row only when showLastLine is set.
 */
class GridItemDecoration private constructor(
    private val horizontalSpan: Float,
    private val verticalSpan: Float,
    color: Int,
    private val showLastLine: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    private fun spanCount(parent: RecyclerView) = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    private fun isLastRow(parent: RecyclerView, position: Int): Boolean {
        val spans = spanCount(parent)
        val count = parent.adapter?.itemCount ?: 0
        return position / spans == (count - 1) / spans
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = spanCount(parent)
        val column = position % spans
        val left = (column * horizontalSpan / spans).toInt()
        val right = (horizontalSpan - (column + 1) * horizontalSpan / spans).toInt()
        val bottom = if (!showLastLine && isLastRow(parent, position)) 0 else verticalSpan.toInt()
        outRect.set(left, 0, right, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val p = child.layoutParams as RecyclerView.LayoutParams
            val bottom = child.bottom + p.bottomMargin
            c.drawRect(child.left.toFloat(), bottom.toFloat(), child.right + horizontalSpan, bottom + verticalSpan, paint)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), child.right + horizontalSpan, bottom.toFloat(), paint)
        }
    }

    class Builder(private val context: Context?) {
        private var horizontalSpan = 0f
        private var verticalSpan = 0f
        private var color = 0
        private var showLastLine = true

        fun setHorizontalSpan(span: Float) = apply { horizontalSpan = span }
        fun setVerticalSpan(span: Float) = apply { verticalSpan = span }
        fun setColorResource(@ColorRes resId: Int) = apply { color = context?.let { ContextCompat.getColor(it, resId) } ?: 0 }
        fun setShowLastLine(show: Boolean) = apply { showLastLine = show }
        fun build(): RecyclerView.ItemDecoration = GridItemDecoration(horizontalSpan, verticalSpan, color, showLastLine)
    }
}
