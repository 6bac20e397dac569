/*
 * Holds one client's profile and consumption figures, each given a default, so an instance built
 * without arguments starts with empty strings and zeros.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class  ClientEntity : Serializable {
    val distUserId: String = ""
    val headUrl: String = ""
    val isDirectly: String = ""
    val nickname: String = ""
    val gradeCode: String = ""
    val agentName: String = ""
    val mobile: String = ""

    //    上次消费时间
    val lastConsumeTime: String = ""

    //    姓名
    val realName: String = ""

    //            累计消费
    var totalConsume = 0.0
        /**
         * With a private setter, other Kotlin code can read these counters but not change them,
         * and nothing in this class assigns them after initialisation.
         */
        private set
    val inviteInfo = InviteInfo()

    //            订单数量
    var orderCount = 0
        private set

    //             商品数量
    var allQuantity = 0
        private set

    //       商品总额
    var allConsumeAmount = 0.0
        private set

    var inviteCount = 0
        private set
}
