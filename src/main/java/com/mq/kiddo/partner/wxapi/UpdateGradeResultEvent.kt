package com.mq.kiddo.partner.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * Posted by WXPayEntryActivity with the WeChat pay response for UpdateGradeOrderActivity.
 */
class UpdateGradeResultEvent(val baseResp: BaseResp)
