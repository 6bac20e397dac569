/*
 * Holds three time-limited purchase prices, each a Double that defaults to 0.00 and can be set
 * only inside the class.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class SkuLimitTimeBuyingSkuDTO : Serializable{
    /**
     * 限时限购***活动价格
     */
    var limitPrice = 0.00
        private set

    /**
     * 限时限购***会员价格
     */
    var limitMemberPrice = 0.00
        private set

    /**
     * 限时限购***津贴价格
     */
    var limitSubsidizePrice = 0.00
        private set


}
