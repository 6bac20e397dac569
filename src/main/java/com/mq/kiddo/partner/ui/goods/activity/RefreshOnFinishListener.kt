/*
 * A countdown listener that ignores every tick and only reloads the activity when the countdown
 * finishes.
 */
package com.mq.kiddo.partner.ui.goods.activity

import com.mq.kiddo.partner.util.KiddolActivityCountDownTimer

class RefreshOnFinishListener(private val activity: GoodsDetailActivity) :
    KiddolActivityCountDownTimer.OnCountDownListener {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.refresh()
    }
}
