/*
 * Drives a 24-hour clock widget inside the given view by loading a background image, placing one
 * tappable picture per sub-item in a ring around a center view, and rotating the hour and minute
 * hand images to the current time. A background thread posts a message every ten seconds to a
 * main-looper handler, which recomputes the angles. Set a listener before any ring picture can be
 * tapped, and call destroy to stop the thread.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.ComponentData
import com.mq.kiddo.partner.util.AppUtils
import java.util.Calendar

class CLockControl(val context: Context, view: View, val data: ComponentData?) {

    /**
     * Receives the subData index of the tapped ring picture; it is lateinit, so a tap before
     * setListener runs throws.
     */
    lateinit var mListen: (position: Int) -> Unit

    private lateinit var ivClock: ImageView
    private lateinit var ivMinute: ImageView
    private lateinit var ivHour: ImageView
    private var minuteDegrees = 0f
    private var hourDegrees = 0f
    var currentHour = 0
    var currentMinute = 0
    private var timeThread: Thread? = null
    private lateinit var constraintLayout: ConstraintLayout

    fun setListener(listen: (position: Int) -> Unit) {
        mListen = listen
    }

    /**
     * Bound to the main looper, so calculateDegrees changes the hand views on the UI thread even
     * though timeThread sends the messages.
     */
    private val updateHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            calculateDegrees()
        }
    }

    init {
        ivClock = view.findViewById(R.id.iv_clock)
        ivHour = view.findViewById(R.id.iv_hour)
        ivMinute = view.findViewById(R.id.iv_minute)
        constraintLayout = view.findViewById(R.id.container_scene)

        Glide.with(context).load(data?.formData?.backgroundImage).into(ivClock)
        addSceneImage()
        // Posts before sleeping, so the hands are set at once and then every ten seconds; an
        // interrupt during the sleep lands in the catch and ends the loop.
        timeThread = object : Thread() {
            override fun run() {
                while (!this.isInterrupted) {
                    try {
                        updateHandler.sendEmptyMessage(0)
                        sleep(10000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        break
                    }
                }
            }
        }
        timeThread?.start()
    }

    private fun addSceneImage() {
        val subData = data?.formData?.subData
        if (!subData.isNullOrEmpty()) {
            val widthPixels = AppUtils.getPhoneWidthPixels(context)
            val len = subData.size
            for (i in 0 until len) {
                // Each picture is a square a fifth of the screen width, centered on a circle whose
                // radius is 0.4 of the screen width.
                val params = ConstraintLayout.LayoutParams(
                    (0.2 * widthPixels).toInt(), (0.2 * widthPixels).toInt()
                )
                params.circleConstraint = R.id.view_center              //绑定的view的id
                //旋转角度
                params.circleAngle = (360 / len / 2 + 360 / len * i).toFloat()
                params.circleRadius = (widthPixels * 0.4).toInt()     //半径
                val imageView = ImageView(context)
                imageView.layoutParams = params
                Glide.with(context).load(subData[i].url).into(imageView)
                constraintLayout.addView(imageView, params)
                imageView.setOnClickListener { mListen(i) }
            }
        }
    }

    private fun calculateDegrees() {
        currentHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        currentMinute = Calendar.getInstance()[Calendar.MINUTE]

        minuteDegrees = 6 * currentMinute.toFloat()

        //24小时表盘，每小时15度
        hourDegrees = 15 * (currentHour + minuteDegrees / 360)
        // The hour hand moves within the hour by the minute fraction, so at 14:30 it is 15 * (14 +
        // 180 / 360) = 217.5 degrees.
        ivHour.rotation = hourDegrees
        ivMinute.rotation = minuteDegrees
    }

    fun destroy() {
        // Only a live thread is interrupted, which ends its loop so no further messages are
        // posted.
        if (timeThread != null && timeThread!!.isAlive) {
            timeThread?.interrupt()
            timeThread = null
        }
    }
}
