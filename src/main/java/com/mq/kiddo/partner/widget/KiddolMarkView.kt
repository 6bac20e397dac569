/*
 * A chart marker that shows a date label and an amount for the highlighted Entry. refreshContent
 * fills both text views before handing off to the base class. getOffset places the marker above
 * the point and slightly to its left.
 */
package com.mq.kiddo.partner.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.TextFormat
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.components.MarkerView

@SuppressLint("ViewConstructor")
class KiddolMarkView(context: Context, layoutResource: Int, private val days: Int) :
    MarkerView(context, layoutResource) {
    private val mTime: TextView = findViewById(R.id.tv_time)
    private val mAmount: TextView = findViewById(R.id.tv_money)
    override fun refreshContent(e: Entry, highlight: Highlight) {
        // x is used as a day index shifted back by days. With days = 30, an entry at x = 30 passes
        // 0 to DateUtils.getDateString.
        mTime.text = DateUtils.getDateString(e.x.toInt() - days, "MM-dd")
        // y is divided by 100 before formatting, so 12345 shows as "123.45".
        mAmount.text = TextFormat.formatDoubleTwoDecimal(e.y / 100.0)
        super.refreshContent(e, highlight)
    }

    /**
     * Shifts the marker left by 7 dp and up by its own height plus 12 dp.
     */
    override fun getOffset(): MPPointF {
        return MPPointF(
            (-AppUtils.dp2px(context, 7F)).toFloat(),
            -height.toFloat() - AppUtils.dp2px(context, 12F)
        )
    }

}
