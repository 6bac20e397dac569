/*
 * Debounces clicks per view: the allowed delay and the time of the last accepted click both live
 * in view tags, so clickEnable can be asked from any listener on that view. With the default 600
 * ms, clicks at 1000 and 1400 ms run the block once, since a rejected click does not reset the
 * timer.
 */
package com.mq.kiddo.mall.utils

import android.view.View
import com.mq.kiddo.common.R

private const val DEFAULT_TRIGGER_DELAY = 600L

/**
 * A click that fires at most once within [time] ms, so a double tap opens a screen only once.
 */
fun <T : View> T.clickWithTrigger(time: Long = DEFAULT_TRIGGER_DELAY, block: (T) -> Unit) {
    setTag(R.id.trigger_delay, time)
    setOnClickListener {
        if (clickEnable()) {
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}

/**
 * True when the last allowed click on this view lies at least its trigger delay back; then this
 * click is recorded as the last one.
 */
fun View.clickEnable(): Boolean {
    val now = System.currentTimeMillis()
    val last = getTag(R.id.trigger_last_click) as? Long ?: 0L
    val delay = getTag(R.id.trigger_delay) as? Long ?: DEFAULT_TRIGGER_DELAY
    if (now - last < delay) return false
    setTag(R.id.trigger_last_click, now)
    return true
}
