/*
 * Chooses the first screen after launch. The first time, shown by a missing IS_FIRST key, a
 * privacy dialog appears: declining kills the process, and agreeing saves the flag, initializes
 * the SDKs through LauncherUtils, requests screen data and opens login at once. Later launches
 * only request the screen data. The observer then opens OpeningActivity when a picture URL exists
 * and enough hours have passed since the OPENING_SCREEN timestamp, and opens login otherwise.
 */
package com.mq.kiddo.partner

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.WindowManager

import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.home.activity.OpeningActivity
import com.mq.kiddo.partner.ui.main.home.viewmodel.OpeningViewModel
import com.mq.kiddo.partner.util.LauncherUtils
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.util.PrivacyDialog

class SplashActivity : BaseVMActivity<OpeningViewModel>() {

    private lateinit var privacyDialog: PrivacyDialog
    /**
     * Set to the login intent in initView, which is the fallback when no screen data arrives.
     */
    private lateinit var mIntent: Intent

    override fun layoutRes() = R.layout.activity_splash
    override fun viewModelClass() = OpeningViewModel::class.java
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initData() {
        super.initData()
    }

    override fun initView() {
        super.initView()
        mIntent = Intent(this@SplashActivity, PhoneLoginActivity::class.java)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // The default "-1" is returned only while the key has never been written; agreeing stores
        // "1", so the dialog stops appearing after the user accepts once.
        if (MMKVUtil.decodeString("IS_FIRST", "-1") == "-1") {
            privacyDialog = PrivacyDialog.newInstance()
            privacyDialog.setOnCancelClickListener(object : PrivacyDialog.OnCancelClickListener {
                override fun onCancelClick() {
                    privacyDialog.dismiss()
                    // Declining ends the whole process, so the app cannot be used without
                    // agreeing.
                    Process.killProcess(Process.myPid())
                    System.exit(0)
                }
            })
            privacyDialog.setOnAgreeClickListener(object : PrivacyDialog.OnAgreeClickListener {
                override fun onAgreeClickListener() {
                    //指向开屏页
                    mViewModel.queryScreen()
                    MMKVUtil.encodeString("IS_FIRST", "1")
                    privacyDialog.dismiss()
                    LauncherUtils.initCloudChannel(applicationContext)
                    LauncherUtils.initNotifyChannel(applicationContext)
                    LauncherUtils.initUnicorn(applicationContext);
                    LauncherUtils.initX5(applicationContext);//x5浏览器
                    //初始化 bugly
                    LauncherUtils.initBugly(applicationContext)
                    // On first launch login opens right away, without waiting for the screen data
                    // requested above.
                    startActivity(mIntent)
                    finish()
                }
            })
            privacyDialog.show(supportFragmentManager, "SPLASH")
        } else {
            mViewModel.queryScreen()
        }

        mViewModel.screenData.observe(this@SplashActivity) {
                //开屏页数据
            if (it != null) {
                if (it.picUrl.isNotEmpty()) {
                    // intervalTime is in hours and becomes milliseconds; for example, 2 gives
                    // 7,200,000.
                    val intentSection: Double = ((it.intervalTime) * 3600000).toDouble()
                    // The time since OPENING_SCREEN was stored. When that key is missing, the
                    // default "0" makes this the full current epoch time, so the interval has
                    // passed.
                    val system: Double = (System.currentTimeMillis() -
                            MMKVUtil.decodeString("OPENING_SCREEN", "0")!!
                                .toLong()).toDouble()
                    // For example, with a 2-hour interval and a last showing 3 hours ago,
                    // 10,800,000 > 7,200,000, so the opening screen is chosen.
                    if (it.picUrl.isNotEmpty() && system > intentSection) {
                        //启动开屏页
                        mIntent = Intent(this@SplashActivity, OpeningActivity::class.java)
                        // The whole screen entity is passed under "SCREEN" for OpeningActivity to
                        // read.
                        mIntent.putExtra("SCREEN", it)
                    } else {
                        //启动登录页面
                        mIntent = Intent(this@SplashActivity, PhoneLoginActivity::class.java)
                    }
                } else {
                    //启动登录页面
                    mIntent = Intent(this@SplashActivity, PhoneLoginActivity::class.java)
                }
                startActivity(mIntent)
                finish()
            } else {
                //启动登录页面
                startActivity(mIntent)
                finish()
            }
        }
    }
}
