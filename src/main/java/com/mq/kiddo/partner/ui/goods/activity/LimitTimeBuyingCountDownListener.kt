/*
 * Shows the limited-time sale countdown on each tick as days, hours, minutes and seconds in its
 * own four text views. The days view stays empty when there is less than a day left, and the
 * activity reloads when the timer ends.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.view.View
import android.widget.TextView

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.KiddolActivityCountDownTimer

class LimitTimeBuyingCountDownListener(private val activity: GoodsDetailActivity) :
    KiddolActivityCountDownTimer.OnCountDownListener {
    override fun onTick(millisUntilFinished: Long) {
        var millisUntilFinished = millisUntilFinished
        val days: Int
        val hours: Int
        val minutes: Int
        val seconds: Int
        // This adds a small margin so that a tick arriving just under a whole second still shows
        // that second, for example 1,950 ms becomes 2,050 ms and displays 2 seconds.
        millisUntilFinished += 100L //缓冲100毫秒数
        // Example: 3,725,100 ms after the margin gives 0 days, 1 hour, 2 minutes and 5 seconds,
        // shown as an empty day view and 01:02:05.
        days = (millisUntilFinished / (1000L * 60 * 60 * 24)).toInt()
        hours = ((millisUntilFinished - days * (1000L * 60 * 60 * 24)) / (1000 * 60 * 60)).toInt()
        minutes =
            ((millisUntilFinished - days * (1000L * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60)).toInt()
        seconds =
            ((millisUntilFinished - days * (1000L * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000).toInt()
        (activity.findViewById<View>(R.id.tv_limit_time_buying_dd) as TextView).text =
            if (days > 0) days.toString() + "天" else ""
        (activity.findViewById<View>(R.id.tv_limit_time_buying_hh) as TextView).text =
            String.format("%02d", hours)
        (activity.findViewById<View>(R.id.tv_limit_time_buying_mm) as TextView).text =
            String.format("%02d", minutes)
        (activity.findViewById<View>(R.id.tv_limit_time_buying_ss) as TextView).text =
            String.format("%02d", seconds)
    }

    /**
     * When the sale countdown ends, the activity reloads.
     */
    override fun onFinish() {
        activity.refresh()
    }
}
