package com.mq.kiddo.partner.util

import android.content.Context
import android.os.CountDownTimer

/**
 * A CountDownTimer that hands its ticks and its end to a listener.
 */
class KiddolActivityCountDownTimer(context: Context, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {

    private var listener: OnCountDownListener? = null

    fun setOnCountDownListener(listener: OnCountDownListener?) {
        this.listener = listener
    }

    override fun onTick(millisUntilFinished: Long) {
        listener?.onTick(millisUntilFinished)
    }

    override fun onFinish() {
        listener?.onFinish()
    }

    interface OnCountDownListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }
}
