/*
 * A tab label TextView that restyles itself from its selection state on every draw. When selected
 * it uses the bold default typeface, and otherwise normal sans-serif. Text size stays 15sp in both
 * states.
 */
package com.mq.kiddo.partner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SmartNewlyTabTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    private fun initSize(){
        if(isSelected){
            setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            textSize = 15f
        }else{
            setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            textSize = 15f
        }

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Styling is applied after super.onDraw, so a selection change takes effect on the next
        // redraw, not the current one.
        initSize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
