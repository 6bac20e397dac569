/*
 * Holds read-only strings and an amount outside code cannot assign.
 */
package com.mq.kiddo.partner.entity

class TradeDynamicEntity {
        val distUserId: String = ""
        var amount: Int = 0
            private set
        val nickname: String = ""
        val itemName: String = ""
    }
