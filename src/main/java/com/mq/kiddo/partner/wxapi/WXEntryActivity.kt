/*
 * Receives WeChat SDK callbacks sent to this activity and closes itself after each one. onCreate
 * builds and registers the API object, then hands it the launching intent, and the SDK calls onReq
 * or onResp. If the SDK cannot handle the intent, the activity closes at once. A successful
 * authorization response forwards its code through EventBusUtil as an EventWxLogin event.
 */
package com.mq.kiddo.partner.wxapi

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.mq.kiddo.partner.entity.EventWxLogin
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.Constant
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var iwxapi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iwxapi = WXAPIFactory.createWXAPI(this, Constant.WX_API, true)
        iwxapi.registerApp(Constant.WX_API)
        if (!iwxapi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Incoming requests are not processed; the activity just closes.
     */
    override fun onReq(p0: BaseReq) {
        finish()
    }

    override fun onResp(p0: BaseResp) {
        when (p0.type) {
            // authorization (login) response
            1 -> {
                when (p0.errCode) {
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        finish()
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        finish()
                    }
                    BaseResp.ErrCode.ERR_OK -> {
                        val code = (p0 as SendAuth.Resp).code
                        EventBusUtil.post(EventWxLogin(code))
                        finish()
                    }
                }
            }
        }
        // Runs after every response, so other response types and unmatched error codes still close
        // the activity.
        finish()
    }
}
