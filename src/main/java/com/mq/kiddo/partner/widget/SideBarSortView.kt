package com.mq.kiddo.partner.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A column of index letters. Touching or dragging over a letter reports it; the list scrolled
 * elsewhere highlights its current letter through onitemScrollUpdateText.
 */
class SideBarSortView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val list: MutableList<String> = mutableListOf()
    private var selected = ""
    private var listener: OnSideBarLayoutListener? = null
    private val cellHeight = 18 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setOnSideBarListener(listener: OnSideBarLayoutListener?) {
        this.listener = listener
    }

    fun onitemScrollUpdateText(letter: String) {
        if (letter != selected) {
            selected = letter
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (cellHeight * list.size).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        list.forEachIndexed { i, letter ->
            paint.color = if (letter == selected) Color.parseColor("#FF5A5F") else Color.parseColor("#666666")
            val y = paddingTop + cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letter, x, y, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = ((event.y - paddingTop) / cellHeight).toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> if (index in list.indices &&
                (event.action == MotionEvent.ACTION_DOWN || list[index] != selected)) {
                onitemScrollUpdateText(list[index])
                listener?.onSideBarScrollUpdateItem(list[index])
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onSideBarScrollEndHideText()
        }
        return true
    }

    interface OnSideBarLayoutListener {
        fun onSideBarScrollUpdateItem(letter: String)
        fun onSideBarScrollEndHideText()
    }
}
