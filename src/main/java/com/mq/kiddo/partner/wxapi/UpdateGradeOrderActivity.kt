/*
 * Checkout screen that pays an order, read from the launch intent, by Alipay or WeChat. The pay
 * button asks the view model for a payment sign; observers on aliData and wechatData then hand
 * that sign to the matching SDK. The Alipay result returns from a worker thread through mHandler,
 * while the WeChat result reaches onResp either via handleIntent or relayed as an
 * UpdateGradeResultEvent. Both paths end alike: success posts three payment events, opens
 * PayResultActivity with true and finishes; failure opens it with false and keeps this page open
 * for a retry.
 */
package com.mq.kiddo.partner.wxapi

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.member.activity.PayResultActivity
import com.mq.kiddo.partner.ui.member.event.MemberPayForNormalResultEvent
import com.mq.kiddo.partner.ui.member.event.MemberPayResultEvent
import com.mq.kiddo.partner.ui.member.event.TransferSuccessEvent
import com.mq.kiddo.partner.ui.member.event.UpdatePayEvent
import com.mq.kiddo.partner.util.Constant
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 升级订单结算页
 */
class UpdateGradeOrderActivity : BaseVMActivity<UpdateGradeOrderViewModel>(), IWXAPIEventHandler {

    /**
     * Created in initView; onNewIntent and onDestroy use it, so they rely on initView having run
     * first.
     */
    private lateinit var wxApi: IWXAPI

    /**
     * Alipay is the default until the radio group reports another choice.
     */
    private var isAli = true

    /**
     * Not used to choose a method; it is only forwarded unchanged to PayResultActivity.
     */
    private var payType = "1"

    private var orderId = ""

    private var payPrice = ""

    private var countDownTimer: CountDownTimer? = null

    /**
     * Message.what tag that mHandler uses to recognise an Alipay result.
     */
    private val SDK_PAY_FLAG = 0

    override fun layoutRes(): Int {
        return R.layout.activity_update_grade
    }

    override fun viewModelClass(): Class<UpdateGradeOrderViewModel> {
        return UpdateGradeOrderViewModel::class.java
    }

    override fun initView() {
        super.initView()
        setToolbarTitle("收银台")

        // handleIntent passes any WeChat callback carried by the launch intent to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        //处理wxapi传过来的回调
        wxApi.handleIntent(intent, this)
        // An absent orderId becomes empty, which makes the pay button a no-op.
        orderId = intent.getStringExtra("orderId") ?: ""
        //待支付金额
        payPrice = intent.getStringExtra("payPrice") ?: ""

        // Launches through the three-argument jumpToActivity carry no payType, so they fall back
        // to "1".
        payType = intent.getStringExtra("payType") ?: "1"

        findViewById<TextView>(R.id.tv_amount).text = "¥$payPrice"

        // Each emission carrying an Alipay sign starts a new payment; emissions without one are
        // ignored.
        mViewModel.aliData.observe(this, {
            if (it?.aliPaySignResultDTO != null) {
                aliPayAuth(it.aliPaySignResultDTO.aliPayResponseBody)
            }
        })

        mViewModel.wechatData.observe(this, {
            if (it?.wxPaySignResultDTO != null) {
                wechatPay(it.wxPaySignResultDTO)
            }
        })

        //点击
        initClickListener()
    }

    private fun initClickListener() {
        findViewById<RadioGroup>(R.id.rg_payment).setOnCheckedChangeListener { group, checkedId ->
            isAli = (checkedId == R.id.rb_ali)
        }

        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            //去支付
            if (orderId.isEmpty()) {
                return@setOnClickListener
            }
            if (isAli) {
                preAliPay(orderId)
            } else {
                preWxPay(orderId)
            }
        }

    }

    /**
     * 预支付
     */
    private fun preAliPay(orderId: String) {
        // The sign result arrives asynchronously through the aliData observer set up in initView.
        mViewModel.getPaySign(orderId, 0, 0)
    }


    /**
     * Checks for WeChat before calling the server, so no sign is requested when payment could not
     * be launched; the sign arrives through the wechatData observer.
     */
    private fun preWxPay(orderId: String) {
        //查询是否安装微信
        if (!wxApi.isWXAppInstalled) {
            showToast(this, "您未安装相关应用")
            return
        }
        mViewModel.getWxPaySign(orderId, 1, 3)
    }

    /**
     * payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread and posts its
     * result map to mHandler instead of touching views directly.
     */
    private fun aliPayAuth(token: String?) {
        val authRunnable = Runnable {
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(token, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        val authThread = Thread(authRunnable)
        authThread.start()
    }

    //异步操作
    private val mHandler: Handler = Handler { msg ->
        when (msg.what) {
            SDK_PAY_FLAG -> {
                @Suppress("UNCHECKED_CAST")
                val map: Map<String, String> = msg.obj as Map<String, String>
                // PayResult wraps the SDK's result map; only its resultStatus is consulted here.
                val payResult = PayResult(map)
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表成功
                if (resultStatus == "9000") {
                    //支付后发送支付结果事件
                    EventBus.getDefault().post(UpdatePayEvent(null))
                    EventBus.getDefault().post(MemberPayResultEvent(null))
                    EventBus.getDefault().post(MemberPayForNormalResultEvent(null))
                    // Success finishes this page so Back does not return to a paid checkout; the
                    // failure branch leaves it open.
                    startActivity(
                        Intent(
                            this, PayResultActivity::class.java
                        ).putExtra("payResult", true).putExtra("payType", payType)
                    )
                    finish()
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    startActivity(
                        Intent(
                            this, PayResultActivity::class.java
                        ).putExtra("payResult", false).putExtra("payType", payType)
                    )
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well after this callback.
        false
    }

    /**
     * Every field comes from the server sign except appId and extData; extData is set to this
     * class name and travels with the request.
     */
    private fun wechatPay(wxPayOrder: WxPaySignResultDTO?) {
        val request = PayReq()
        request.appId = Constant.WX_API
        request.partnerId = wxPayOrder?.partnerId//商户号
        request.prepayId = wxPayOrder?.prepayId//预支付订单号
        request.packageValue = wxPayOrder?.packageStr
        request.nonceStr = wxPayOrder?.nonceStr//随机字符串
        request.timeStamp = wxPayOrder?.timeStamp//时间戳
        request.sign = wxPayOrder?.paySign//签名
        request.extData = UpdateGradeOrderActivity::class.java.name
        // Only sends the request; the outcome comes back later through onResp.
        wxApi.sendReq(request)
    }


    override fun onReq(req: BaseReq?) {}

    /**
     * Only pay responses are handled; other response types are ignored. The cast to PayResp
     * happens only after ERR_OK, inside the success branch.
     */
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //支付回调
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //支付成功
                val payResp = resp as PayResp
                //支付后发送支付结果事件
                EventBus.getDefault().post(UpdatePayEvent(payResp))
                EventBus.getDefault().post(MemberPayResultEvent(payResp))
                EventBus.getDefault().post(MemberPayForNormalResultEvent(payResp))
                startActivity(
                    Intent(
                        this, PayResultActivity::class.java
                    ).putExtra("payResult", true).putExtra("payType", payType)
                )
                finish()
            } else {
                //支付失败
                startActivity(
                    Intent(
                        this, PayResultActivity::class.java
                    ).putExtra("payResult", false).putExtra("payType", payType)
                )
            }
        }
    }

    /**
     * A WeChat response relayed over EventBus on the main thread goes through the same handling as
     * one received via handleIntent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateGradeResultEvent: UpdateGradeResultEvent) {
        onResp(updateGradeResultEvent.baseResp)
    }

    /**
     * A transfer-success event closes the checkout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(transferSuccessEvent: TransferSuccessEvent) {
        finish()
    }

    /**
     * setIntent makes later getIntent calls see this intent; handleIntent processes a WeChat
     * callback delivered to the already running activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    /**
     * Unregisters the WeChat API and cancels any timer so neither outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        wxApi.unregisterApp()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    companion object {
        /**
         * Omits payType, so the screen uses its default of "1"; with a null context nothing
         * starts.
         */
        fun jumpToActivity(context: Context?, orderId: String?, payPrice: String?) {
            val intent = Intent(context, UpdateGradeOrderActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("payPrice", payPrice)
            context?.startActivity(
                intent
            )
        }


        fun jumpToActivity(context: Context?, orderId: String?, payPrice: String?, payType: String?) {
            val intent = Intent(context, UpdateGradeOrderActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("payPrice", payPrice)
            intent.putExtra("payType", payType)
            context?.startActivity(
                intent
            )
        }
    }

}
