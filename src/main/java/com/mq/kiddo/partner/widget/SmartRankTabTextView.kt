/*
 * A tab label TextView that restyles itself from its selection state on every draw. A selected tab
 * gets a bold default typeface at 16sp, and an unselected tab gets normal sans-serif at 14sp.
 */
package com.mq.kiddo.partner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SmartRankTabTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    private fun initSize(){
        if(isSelected){
            setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            textSize = 16f
        }else{
            setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            textSize = 14f
        }

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Runs after super.onDraw, so the new size and typeface appear on a later draw. The
        // 16sp/14sp switch also changes the measured text width.
        initSize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
