/*
 * Drives a countdown on a TextView: while ticking, the view is unclickable and grey and shows the
 * remaining seconds, and onFinish puts back a clickable prompt in another colour.
 */
package com.mq.kiddo.partner.util

import android.content.Context
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mq.kiddo.partner.R

class KiddolCountDownTimer(context: Context,
                           textView: TextView,
                           millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture,
    countDownInterval
) {
    private val mTextView = textView
    private val mContext = context

    override fun onTick(millisUntilFinished: Long) {
        mTextView.isClickable = false
        mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.grey))
        // Adding 100 ms rounds ticks that arrive just under a whole second up: 59950 ms gives
        // 60050 / 1000 = 60, and 8950 ms gives 9.
        val second = ((millisUntilFinished + 100) / 1000).toInt()
        mTextView.text = "${second}秒后重新获取"
        val spannableString = SpannableString(mTextView.text.toString())
        // The span covers two characters when second is at least 10 and one character otherwise,
        // so 60 colours "60" and 9 colours "9".
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_40))
        // colour the leading seconds digits
        spannableString.setSpan(colorSpan,0,if (second >= 10) 2 else 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        mTextView.text = spannableString
    }

    override fun onFinish() {
        mTextView.text = "点击重新获取"
        mTextView.isClickable = true
        mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_14))
    }
}
