/*
 * Takes the resultStatus entry from a payment result map; a null map or an absent key gives null.
 */
package com.mq.kiddo.partner.wxapi

/**
 * Reads the map that Alipay's PayTask.payV2 returns; resultStatus "9000" means paid.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
}
