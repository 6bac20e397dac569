/*
 * Immutable record of one message entry that pairs its scalar fields with six nested notification
 * objects.
 */
package com.mq.kiddo.partner.ui.msg.bean

/**
 * All six nested DTO properties are non-null, so every instance must carry each of them. gmtCreate
 * is a Long but gmtModified a String.
 */
data class MsgListBean(
    val content: String,
    val extension: String,
    val gmtCreate: Long,
    val gmtModified: String,
    val id: Int,
    val isDelete: String,
    val praiseCollectionDTO: PraiseCollectionDTO,
    val systemNotificationDTO: SystemNotificationDTO,
    val title: String,
    val tradingNewsDTO: TradingNewsDTO,
    val transactionLogisticsDTO: TransactionLogisticsDTO,
    val accountNotificationDTO: AccountNotificationDTO,
    val messageNotifyDTO: MessageNotifyDTO,
    val type: Int,
    val userId: Int,
    val version: Int
)
