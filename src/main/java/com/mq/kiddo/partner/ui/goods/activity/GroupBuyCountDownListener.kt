/*
 * Shows the group-buy countdown on each tick by splitting the remaining milliseconds into days,
 * hours, minutes and seconds in four text views. When the timer finishes it reloads the activity
 * so the page reflects the ended promotion.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.view.View
import android.widget.TextView

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.KiddolActivityCountDownTimer

class GroupBuyCountDownListener(private val activity: GoodsDetailActivity) :
    KiddolActivityCountDownTimer.OnCountDownListener {
    override fun onTick(millisUntilFinished: Long) {
        var millisUntilFinished = millisUntilFinished
        val days: Int
        val hours: Int
        val minutes: Int
        val seconds: Int
        // Without the extra 100 ms, a tick that arrives at 59,950 ms would show 00:00:59; with it,
        // it becomes 60,050 ms and shows 00:01:00.
        millisUntilFinished += 100L //缓冲100毫秒数
        // Each unit subtracts the larger units before dividing. Example: 90,061,100 ms gives 1
        // day, 1 hour, 1 minute and 1 second.
        days = (millisUntilFinished / (1000L * 60 * 60 * 24)).toInt()
        hours = ((millisUntilFinished - days * (1000L * 60 * 60 * 24)) / (1000 * 60 * 60)).toInt()
        minutes = ((millisUntilFinished - days * (1000L * 60 * 60 * 24)
                - hours * (1000 * 60 * 60)) / (1000 * 60)).toInt()
        seconds = ((millisUntilFinished - days * (1000L * 60 * 60 * 24)
                - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000).toInt()
        (activity.findViewById<View>(R.id.tv_groupon_dd) as TextView).text =
            if (days > 0) days.toString() + "天" else ""
        (activity.findViewById<View>(R.id.tv_groupon_hh) as TextView).text =
            String.format("%02d", hours)
        (activity.findViewById<View>(R.id.tv_groupon_mm) as TextView).text =
            String.format("%02d", minutes)
        (activity.findViewById<View>(R.id.tv_groupon_ss) as TextView).text =
            String.format("%02d", seconds)
    }

    /**
     * Fires once when the timer reaches zero.
     */
    override fun onFinish() {
        activity.refresh()
    }
}
