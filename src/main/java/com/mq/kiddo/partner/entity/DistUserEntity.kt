/*
 * Keeps agent-level names and user counts for one group, split into normal, primary, intermediate
 * and senior levels.
 */
package com.mq.kiddo.partner.entity

class DistUserEntity {
    val commonAgentName: String = ""
    val primaryAgentName: String = ""
    val intermediateAgentName: String = ""
    val seniorAgentName: String = ""
    var normalCount = 0
        private set
    var primaryCount = 0
        private set
    var intermediateCount = 0
        private set
    var seniorCount = 0
        private set
    var total = 0
        private set

    //今日新增
    var totalToday = 0
        private set
    var primaryTotalToday = 0
        private set
    var intermediateTotalToday = 0
        private set
    var seniorTotalToday = 0
        private set
}
