/*
 * Tab label that restyles itself from its selection state on every draw: selected text is bold in
 * the default typeface at 18sp, and unselected text is normal sans-serif at 16sp.
 */
package com.mq.kiddo.partner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class SmartTabTextView : AppCompatTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * 设置字体大小 选中和未选中不同
     */
    private fun initSize() {
        if (isSelected) {
            setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            textSize = 18F
        } else {
            setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
            textSize = 16F
        }
    }

    /**
     * Styling runs after super.onDraw on every frame, so the label follows isSelected without a
     * separate selection callback.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        initSize()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


}
