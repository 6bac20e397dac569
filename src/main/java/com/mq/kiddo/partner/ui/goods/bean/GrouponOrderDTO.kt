/*
 * Order holder defaulting to zero, null and empty; outside code can only read fields.
 */
package com.mq.kiddo.partner.ui.goods.bean

class GrouponOrderDTO() {
    var deliverTime: Long = 0L
        private set
    var subOrders: List<GrouponSubOrderDTO>? = null
        private set
    val orderId: String = ""
}
