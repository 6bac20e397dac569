/*
 * Pairs the Alipay and WeChat sign results; checkout reads whichever one the chosen method needs.
 */
package com.mq.kiddo.partner.wxapi

data class PaySignData(
        val aliPaySignResultDTO: AliPaySignResultDTO,
        val wxPaySignResultDTO: WxPaySignResultDTO
)
