/*
 * A SwipeRefreshLayout that stops intercepting a touch gesture once the gesture turns mainly
 * horizontal, so a horizontally scrolling child can take it. On DOWN it records the start point
 * and clears the flag. On MOVE it compares the travel on each axis against the touch slop. UP and
 * CANCEL reset the flag for the next gesture.
 */
package com.mq.kiddo.partner.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs

class AddolSwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Set once the current gesture is judged horizontal; while it is set, every later MOVE of that
     * gesture is left to the children.
     */
    private var mIsVpDragger = false
    private var startX = 0f
    private var startY = 0f
    private val mTouchSlop // 系统提供的滑动距离常量 视距离判定为滑动的 X/Y轴的 阈值
            : Int

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                mIsVpDragger = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                }
                val endY = ev.y // 终点Y轴
                val endX = ev.x
                val distanceX = abs(endX - startX) // X轴 滑动 距离
                val distanceY = abs(endY - startY) // Y轴 滑动 距离
                // With a slop of 16, moving 30 px across and 10 px down passes both tests. Moving
                // 30 across and 40 down stays with the refresh handling.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true // VP拿走 本次事件 以及后续事件的处理权
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsVpDragger = false
            }
        }
        // Every event not returned early still goes through SwipeRefreshLayout's own interception
        // logic.
        return super.onInterceptTouchEvent(ev)
    }
}
