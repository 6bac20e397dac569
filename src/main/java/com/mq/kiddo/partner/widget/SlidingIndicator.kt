/*
 * Draws a rounded translucent track across the whole view and a white rounded thumb whose width is
 * the view width divided by the page count. setNumber fixes that count, setViewLayoutParams moves
 * the thumb as the pager scrolls, and slidingIndicatorShow makes the view visible only when there
 * is more than one page. Both setters invalidate, so onDraw repaints from the stored state.
 */
package com.mq.kiddo.partner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A banner page indicator: a short track with a thumb one page wide that follows the pager's
 * scroll. Hidden until slidingIndicatorShow().
 */
class SlidingIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var number = 1
    private var position = 0f
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        visibility = INVISIBLE
    }

    fun setNumber(number: Int) {
        // A zero or negative count is stored as 1, so onDraw never divides by zero; the thumb then
        // fills the whole track.
        this.number = if (number > 0) number else 1
        invalidate()
    }

    fun slidingIndicatorShow() {
        visibility = if (number > 1) VISIBLE else INVISIBLE
    }

    /** Moves the thumb to the page index plus the scrolled fraction of the next page. */
    fun setViewLayoutParams(position: Int, positionOffset: Float) {
        // Clamped to 0..number-1, so the thumb's right edge never passes the end of the track,
        // even on overscroll.
        this.position = (position + positionOffset).coerceIn(0f, (number - 1).toFloat())
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The corner radius is half the height, so both the track and the thumb have fully round
        // ends.
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = Color.parseColor("#33000000")
        canvas.drawRoundRect(rect, r, r, paint)
        val thumb = width.toFloat() / number
        // Worked example: a width of 120 with 4 pages gives a 30 px thumb, and position 2.5 draws
        // it from 75 to 105.
        rect.set(thumb * position, 0f, thumb * (position + 1), height.toFloat())
        paint.color = Color.WHITE
        canvas.drawRoundRect(rect, r, r, paint)
    }
}
