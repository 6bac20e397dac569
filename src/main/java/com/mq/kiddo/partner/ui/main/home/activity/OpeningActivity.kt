/*
 * Start-up splash screen that decides where the app goes next. If the intent carries a
 * ScreenEntity under "SCREEN", it saves the current time in MMKV and loads the picture with Glide.
 * A once-a-second countdown starts only when the image is ready. The activity leaves when the load
 * fails, the countdown reaches zero, the skip label is tapped or the picture is tapped. Without
 * that extra it leaves at once. Leaving goes to PhoneLoginActivity when there is no token or no
 * binding, otherwise to MainActivity, and this activity then finishes.
 */
package com.mq.kiddo.partner.ui.main.home.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.ScreenEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.home.viewmodel.OpeningViewModel
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.toNextPage
import java.util.Timer
import java.util.TimerTask

class OpeningActivity : BaseVMActivity<OpeningViewModel>() {
    override fun layoutRes(): Int = R.layout.activitu_opening

    override fun viewModelClass(): Class<OpeningViewModel> = OpeningViewModel::class.java

    override fun initWhiteBar() {
        ImmersionBar.with(this)
            .transparentBar()
            .keyboardEnable(false)
            .init()
    }

    /**
     * Replaced in onResourceReady; the click handlers and onDestroy cancel whichever instance is
     * current.
     */
    lateinit var mTimer: Timer
    /**
     * Seconds left on screen; replaced by entity.showTime when a screen is passed.
     */
    private var mSumTimer = 5
    override fun initView() {
        super.initView()
        // Assigned here even when no screen is shown, so the cancel in onDestroy never reads an
        // uninitialized lateinit.
        mTimer = Timer()
        val mTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread; the view update and navigation are posted to the UI
                // thread. With showTime 3, the first tick at 0 ms shows 2, then 1 at 1000 ms, and
                // at 2000 ms it reaches 0 and leaves.
                mSumTimer -= 1
                runOnUiThread {
                    findViewById<TextView>(R.id.tv_countdown).text = "$mSumTimer 跳过"
                    // Using <= means a showTime of 0 or less leaves on the first tick.
                    if (mSumTimer <= 0) {
                        mTimer.cancel()
                        // Same decision as openLogOrMainActivity.
                        if (Setting.token.isEmpty() || !Setting.hasBind) {
                            startActivity(Intent(this@OpeningActivity, PhoneLoginActivity::class.java))
                        } else {
                            if (Setting.gradeCode == "-1") {
                                startActivity(Intent(this@OpeningActivity, MainActivity::class.java))
                            } else {
                                startActivity(
                                    Intent(
                                        this@OpeningActivity,
                                        MainActivity::class.java
                                    )
                                )
                            }

                        }
                        finish()
                    }
                }
            }
        }

        if (intent.hasExtra("SCREEN")){
            // Current time in milliseconds, stored as a string.
            MMKVUtil.encodeString("OPENING_SCREEN",System.currentTimeMillis().toString())
            // The cast throws if the extra is not a ScreenEntity.
            val entity = intent.getSerializableExtra("SCREEN") as ScreenEntity
            mSumTimer = entity.showTime
            val option = RequestOptions()
                .placeholder(R.drawable.layer_splash)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            runOnUiThread {
                Glide.with(this@OpeningActivity)
                    .load(entity.picUrl)
                    .apply(option)
                    .listener(object : RequestListener<Drawable>{
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide continue its own failure handling on the
                            // target after navigation starts.
                            openLogOrMainActivity()
                            finish()
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The countdown starts only once the picture is visible, so showTime
                            // counts from display rather than from launch.
                            mTimer = Timer()
                            // No initial delay, then one tick every 1000 ms.
                            mTimer.schedule(mTask,0L,1000L)
                            findViewById<TextView>(R.id.tv_countdown).visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(findViewById<ImageView>(R.id.iv_screen))
            }
            // Tapping the picture opens MainActivity without the token check, then passes the
            // entity's link type and URL to toNextPage.
            findViewById<ImageView>(R.id.iv_screen).setOnClickListener {
                mTimer.cancel()
                startActivity(Intent(this@OpeningActivity, MainActivity::class.java))
                toNextPage(this@OpeningActivity, entity.linkType, entity.linkUrl)
                finish()
            }
        }else{
            openLogOrMainActivity()
            finish()
        }
        // The label stays hidden until the image is ready, so this mainly serves the
        // screen-with-picture case.
        findViewById<TextView>(R.id.tv_countdown).setOnClickListener {
            mTimer.cancel()
            openLogOrMainActivity()
            finish()
        }
    }

    /**
     * Public, and shared by the failed-load, no-screen and skip paths; an empty token or a false
     * hasBind sends the user to phone login.
     */
    fun openLogOrMainActivity() {
        if (Setting.token.isEmpty() || !Setting.hasBind) {
            startActivity(Intent(this@OpeningActivity, PhoneLoginActivity::class.java))
        } else {
            if (Setting.gradeCode == "-1") {
                startActivity(Intent(this@OpeningActivity, MainActivity::class.java))
            } else {
                startActivity(
                    Intent(
                        this@OpeningActivity,
                        MainActivity::class.java
                    )
                )
            }

        }
    }

    // The countdown runs on its own thread: it stops with the screen, or it would still open the
    // next screen after the user left this one.
    override fun onDestroy() {
        super.onDestroy()
        mTimer.cancel()
    }
}
