/*
 * Base for the app's screens. onCreate registers with EventBus if useEventBus() allows, then runs
 * the beforeLayout() hook, sets the layoutRes() layout, styles the status bar with ImmersionBar
 * and sets up the optional toolbar, in that order, because the toolbar lookup needs the layout to
 * be set already. Subclasses change this behaviour through open hooks such as isBlackBar(),
 * setImmersive() and setStatusBarColor(). One progress dialog is created lazily and shared by
 * showProgressDialog and dismissProgressDialog. When it can, the Back key sends the task to the
 * background instead of closing the screen.
 */
package com.mq.kiddo.partner.base

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar
import com.mq.kiddo.common.dialog.ProgressDialogFragment
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.EventBusUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity: AppCompatActivity() {

    /**
     * Created on the first showProgressDialog call and reused after that, so each activity holds
     * at most one progress dialog.
     */
    private var progressDialogFragment: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (useEventBus()) {
            // EventBus rejects registering a class that has no @Subscribe method; the empty
            // onNetworkChangeEvent below gives every subclass one, so this call succeeds.
            EventBusUtil.register(this)
        }

        // Runs before setContentView, so the orientation, or anything else a subclass sets here,
        // is in place before the layout is inflated.
        beforeLayout()

        setContentView(layoutRes())

        if (isBlackBar()) {
            initBlackBar()
        } else {
            initWhiteBar()
        }

        initToolBar()
    }

    open fun beforeLayout() {
        // 锁定手机界面为竖屏(可通过重载让特殊界面支持横屏，如：视频界面)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    abstract fun layoutRes(): Int

    /** 是否使用[EventBus] */
    open fun useEventBus(): Boolean = true

    protected open fun setImmersive(): Boolean = true
    /**
     * setStatusBarColor() is used as a color resource id, and nothing is applied when
     * setImmersive() returns false.
     */
    open fun initWhiteBar() {
        if (setImmersive()) {
            ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .fitsSystemWindows(true)
                .statusBarColor(setStatusBarColor())
                .statusBarDarkFont(true)
                .keyboardEnable(false)
                .init()
        }
    }

    /**
     * 设置状态栏透明
     */
    open fun initTransBar() {
        // onCreate never calls this; a subclass that wants a transparent bar has to call it
        // itself.
        if (setImmersive()) {
            ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .fitsSystemWindows(true)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .keyboardEnable(false)
                .init()
        }
    }

    /**
     * Unlike the white bar, this one is applied no matter what setImmersive() returns: a black
     * background with light status bar icons.
     */
    private fun initBlackBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏，不写默认透明色
            .fitsSystemWindows(true)
            .statusBarDarkFont(false)
            .statusBarColor("#000000")
            .keyboardEnable(false)
            .init()
    }

    open fun isBlackBar(): Boolean = false

    protected open fun setStatusBarColor(): Int = R.color.common_white

    open fun initToolBar() {
        // The toolbar is optional: if the layout has no R.id.toolbar, this block is skipped;
        // otherwise the back arrow just finishes the activity.
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.icon_arrow_back)
            setNavigationOnClickListener {
                finish()
            }
            setToolbarTitle()
        }
        // Hides the default action bar title, because titles are written into the tv_title view
        // through the setToolbarTitle overloads.
        supportActionBar?.setDisplayShowTitleEnabled(false)

    }

    protected open fun setToolbarTitle() {

    }

    /**
     * 设置toobar 标题
     */
    protected open fun setToolbarTitle(title: String) {
        findViewById<TextView>(com.mq.kiddo.common.R.id.tv_title)?.text = title
    }

    /**
     * 设置toobar 标题
     */
    protected open fun setToolbarTitle(@StringRes resId: Int) {
        findViewById<TextView>(com.mq.kiddo.common.R.id.tv_title)?.setText(resId)
    }


    /**
     * The isAdded check stops a repeated call from adding the same fragment again while it is
     * already showing; message may be null.
     */
    fun showProgressDialog(@StringRes message: Int?) {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment!!.run {
            if (!isAdded) {
                show(supportFragmentManager, message, false)
            }
        }
    }

    fun dismissProgressDialog() {
        progressDialogFragment?.run {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss throws once the
            // activity's state has been saved.
            if (isVisible) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Resets the configuration, font scale included, to defaults on every call, so the system font
     * size setting does not change text size in the app.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    /**
     * Subscribe events
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun onBackPressed() {
        // 优先把任务移到后台，而不是结束界面
        if (!moveTaskToBack(false)) {
            // moveTaskToBack(false) only succeeds when this activity is the root of its task;
            // otherwise Back finishes the activity as usual.
            super.onBackPressed()
        }
    }
}
