/*
 * Shows the outcome of a grade-upgrade payment and also acts as the WeChat SDK event handler for
 * payment responses. The "payResult" extra, which defaults to true, picks the layout. On success a
 * five-second countdown runs and then opens MainActivity. On failure the user can retry by closing
 * this screen or switch to manual transfer. WeChat responses delivered through handleIntent, in
 * initView or onNewIntent, reach onResp, which finishes this screen and relaunches it with the new
 * result. payType is carried through every relaunch and hand-off. View-model observers route a
 * committed order to UpdateGradeOrderActivity and a payment signature to wechatPay.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.member.bean.WxPaySignResultDTO
import com.mq.kiddo.partner.ui.member.event.TransferSuccessEvent
import com.mq.kiddo.partner.ui.member.viewmodel.PayResultViewModel
import com.mq.kiddo.partner.wxapi.UpdateGradeOrderActivity
import com.mq.kiddo.partner.util.Constant
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The same id registers the WeChat API and fills PayReq.appId, so both stay in step.
 */
private const val WX_CHAT_ID = Constant.WX_API

class PayResultActivity : BaseVMActivity<PayResultViewModel>(), IWXAPIEventHandler {
    private var countDownTimer: CountDownTimer? = null
    private lateinit var wxApi: IWXAPI
    /**
     * Drives the layout, the Back key and the toolbar navigation.
     */
    private var mPayResult: Boolean = false
    private var payType = "1"

    override fun initView() {
        super.initView()
        wxApi = WXAPIFactory.createWXAPI(this, WX_CHAT_ID)
        // This runs before the extras are read; if the intent carries a WeChat response, onResp
        // finishes this screen and relaunches it.
        wxApi.handleIntent(intent, this)
        mPayResult = intent.getBooleanExtra("payResult", true)
        payType = intent.getStringExtra("payType") ?: "1"


        mViewModel.commitGradeOrder.observe(this) {
            // A null or empty orderId skips navigation; a null price is formatted as 0.0.
            val orderId = it?.orderId ?: ""
            if (orderId.isNotEmpty()) {
                UpdateGradeOrderActivity.jumpToActivity(
                    this,
                    orderId,
                    AmountConvertUtils.amountConversionFormat(it?.price ?: 0.0),
                )
            }
        }
        mViewModel.wxPaySign.observe(this) {
            // A null DTO is passed on as is; wechatPay reads each field with safe calls.
            wechatPay(it?.wxPaySignResultDTO)
        }
        setToolbarTitle("支付结果")

        if (mPayResult) {
            findViewById<TextView>(R.id.tv_pay_result).text = "支付成功"
            findViewById<LinearLayout>(R.id.container_cut_down).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_left).text = "返回首页"
            findViewById<Button>(R.id.btn_right).text = "下载"
            // This gives 5000 ms in total with a tick every 1000 ms.
            startCountDown(5 * 1000)

            findViewById<Button>(R.id.btn_left).setOnClickListener {
                // This opens home without finishing, unlike Back on success.
                startActivity(Intent(this@PayResultActivity, MainActivity::class.java))
            }
            findViewById<Button>(R.id.btn_right).setOnClickListener {
                showToast("下载")
            }

        } else {
            findViewById<TextView>(R.id.tv_pay_result).text = "支付失败"
            // INVISIBLE keeps the countdown's space in the layout, so the buttons do not shift.
            findViewById<LinearLayout>(R.id.container_cut_down).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btn_left).text = "重新支付"
            findViewById<Button>(R.id.btn_right).text = "手动转账"

            findViewById<Button>(R.id.btn_right).setOnClickListener {
                startActivity(
                    Intent(
                        this@PayResultActivity,
                        TransferActivity::class.java
                    ).putExtra("payType", payType)
                )
            }
            findViewById<Button>(R.id.btn_left).setOnClickListener {
                // Retry simply closes this screen and returns to whatever launched it.
                finish()
            }
        }
    }

    /**
     * 获取订单编号
     */
    private fun getOrderId() {
        val params = HashMap<String, Any>()
        params["remark"] = ""
        params["source"] = 0
        params["clientType"] = 0
        mViewModel.commitSeniorGradeOrder(params)

    }

    /**
     * 预支付
     */
    private fun preWxPay(orderId: String) {
        //检查用户是否安装微信
        if (!wxApi.isWXAppInstalled) {
            showToast("您未安装相关应用")
            return
        }
        // 获取微信支付签名
        val params = HashMap<String, Any>()
        params["orderId"] = orderId
        params["payChannelType"] = 1
        params["appIdType"] = 3
        mViewModel.getWxPaySign(params)
    }

    /**
     * 微信支付
     */
    private fun wechatPay(wxPayOrder: WxPaySignResultDTO?) {
        val req = PayReq()
        req.appId = WX_CHAT_ID
        req.partnerId = wxPayOrder?.partnerId
        req.prepayId = wxPayOrder?.prepayId
        req.packageValue = wxPayOrder?.packageStr
        req.nonceStr = wxPayOrder?.nonceStr
        req.timeStamp = wxPayOrder?.timeStamp
        req.sign = wxPayOrder?.paySign
        // extData carries this class name so the response can be matched to its sender.
        req.extData = PayResultActivity::class.java.name
        // The result arrives later through onResp once WeChat calls back with an intent.
        wxApi.sendReq(req)
    }

    /**
     * 微信请求回调
     */
    override fun onReq(p0: BaseReq?) {
    }

    /**
     * 微信支付结果回调
     */

    override fun onResp(resp: BaseResp) {
        // Only responses with type 5 are handled; all others are ignored.
        if (resp.type == 5) {
            if (resp.errCode == 0) {
                // The screen finishes first, then a fresh instance starts with payResult true and
                // the same payType.
                finish()
                startActivity(
                    Intent(this@PayResultActivity, PayResultActivity::class.java).putExtra(
                        "payResult",
                        true
                    ).putExtra("payType", payType)
                )
            } else {
                // Any non-zero errCode relaunches the screen as a failure.
                finish()
                startActivity(
                    Intent(this@PayResultActivity, PayResultActivity::class.java).putExtra(
                        "payResult",
                        false
                    ).putExtra("payType", payType)
                )
            }
        }
    }

    private fun startCountDown(intervalTime: Long) {
        countDownTimer = object : CountDownTimer(intervalTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing) {
                    // Integer division truncates, so 3400 ms left shows "3".
                    findViewById<TextView>(R.id.tv_cut_down).text =
                        (millisUntilFinished / 1000).toString()
                }
            }

            override fun onFinish() {
                // This does not finish; onDestroy cancels the timer so a destroyed screen does not
                // launch home later.
                startActivity(Intent(this@PayResultActivity, MainActivity::class.java))
            }
        }
        countDownTimer?.start()
    }

    /**
     * BaseVMActivity
     */

    override fun viewModelClass() = PayResultViewModel::class.java

    override fun layoutRes(): Int = R.layout.activity_pay_result

    override fun onBackPressed() {
        // On success Back goes home and closes this screen; on failure it keeps the default
        // behaviour.
        if (mPayResult) {
            startActivity(Intent(this@PayResultActivity, MainActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun initToolBar() {
        // The toolbar is optional; without R.id.toolbar none of this setup runs.
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            it.setNavigationIcon(R.drawable.icon_arrow_back)
            it.setNavigationOnClickListener {
                // On success home is started first; the screen finishes in both cases.
                if (mPayResult) {
                    startActivity(Intent(this@PayResultActivity, MainActivity::class.java))
                }
                finish()
            }
            setToolbarTitle()
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
        wxApi.unregisterApp()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls see the WeChat response, which
        // handleIntent then routes to onResp.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(transferSuccessEvent: TransferSuccessEvent) {
        // A successful manual transfer closes this result screen.
        finish()

    }

}
