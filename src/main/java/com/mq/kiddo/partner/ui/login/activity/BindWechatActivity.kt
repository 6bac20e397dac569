/*
 * Offers to link a WeChat account and otherwise sends the user on to MainActivity. Tapping bind
 * sends an authorization request through the WXAPI client. The resulting code arrives as an
 * EventWxLogin on the main thread and is passed to BindWechatViewModel.bindWechat. Its
 * bindWechatResult then either opens MainActivity or shows a failure toast.
 */
package com.mq.kiddo.partner.ui.login.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventWxLogin
import com.mq.kiddo.partner.ui.login.viewmodel.BindWechatViewModel
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 绑定微信
 */

class BindWechatActivity : BaseVMActivity<BindWechatViewModel>() {

    /**
     * Created in wxLogin on each tap, so it stays uninitialised until the bind button is first
     * used.
     */
    private lateinit var iwxapi: IWXAPI

    override fun viewModelClass() = BindWechatViewModel::class.java

    override fun layoutRes() = R.layout.activity_bind_wechat

    override fun initView() {

        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            startApp()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            startApp()
        }
        findViewById<TextView>(R.id.tv_bind_wx).setOnClickListener {
            wxLogin()
        }
        // On failure the screen stays open, so the user can retry or cancel.
        mViewModel.bindWechatResult.observe(this) {
            if (it) {
                startApp()
            } else {
                ToastUtil.showShortToast("绑定微信失败")
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)// ThreadMode.MAIN表示这个方法一定在主线程执行
    fun onWxLogin(eventWxLogin: EventWxLogin) {
        val code = eventWxLogin.code
        // The result is not handled here; it comes back through bindWechatResult, observed in
        // initView.
        mViewModel.bindWechat(code)
    }

    private fun wxLogin() {
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WX_API, false)
        //将应用的appId注册到微信
        iwxapi.registerApp(Constant.WX_API);
        //判断是否安装微信
        val isSupported: Boolean = iwxapi.isWXAppInstalled
        // Without the WeChat app installed nothing is sent, so no EventWxLogin follows from this
        // tap.
        if (!isSupported) {
            ToastUtil.showShortToast("您还未安装微信客户端！")
            return
        }
        val req: SendAuth.Req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        iwxapi.sendReq(req)
    }

    /**
     * Both cancel controls, a successful bind and back all end here, opening MainActivity and
     * closing this screen.
     */
    private fun startApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startApp()
    }

}
