package com.mq.kiddo.partner.ui.msg.bean

/**
 *
 * @Package:        com.mq.kiddo.partner.ui.msg.bean
 * @ClassName:      MsgCenterBean.kt
 * @Description:     消息中心条目
 */
data class MsgCenterBean(
    val gmtPushTime: Long,
    val praiseCollectionDTO: PraiseCollectionDTO,
    val systemNotificationDTO: SystemNotificationDTO,
    val title: String,
    val tradingNewsDTO: TradingNewsDTO,
    val transactionLogisticsDTO: TransactionLogisticsDTO,
    val accountNotificationDTO: AccountNotificationDTO,
    val messageNotifyDTO: MessageNotifyDTO,
    val type: String,
    val waitReadNum: Int
)
