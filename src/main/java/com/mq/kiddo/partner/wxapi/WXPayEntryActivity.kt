/*
 * Receives WeChat pay results and forwards those tagged for UpdateGradeOrderActivity as an
 * UpdateGradeResultEvent on the default EventBus. The API object built in onCreate is reused by
 * onNewIntent and released in onDestroy.
 */
package com.mq.kiddo.partner.wxapi

import android.content.Intent
import android.os.Bundle

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity
import com.mq.kiddo.partner.util.Constant
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    private lateinit var wxApi: IWXAPI

    override fun layoutRes(): Int = R.layout.activity_wxpay_entry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_API)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(p0: BaseReq?) {}
    override fun onResp(baseResp: BaseResp?) {
        val resp = baseResp as PayResp
        // extData tags which screen started the payment. A result with any other tag posts nothing
        // and leaves this activity open.
        if (resp.extData == UpdateGradeOrderActivity::class.java.name) {
            EventBus.getDefault().post(UpdateGradeResultEvent(resp))
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent before it is handed to the SDK.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        wxApi.unregisterApp()
    }

}
