/*
 * Holds the Alipay order string that the checkout hands to PayTask.payV2.
 */
package com.mq.kiddo.partner.wxapi

data class AliPaySignResultDTO(
        val aliPayResponseBody: String
)
