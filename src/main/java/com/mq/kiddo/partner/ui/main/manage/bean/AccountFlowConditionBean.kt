package com.mq.kiddo.partner.ui.main.manage.bean

 /**
  * Holds one account-flow entry: its display amount string, creation time, title, and optional ids
  * and type codes.
  */
 data class AccountFlowConditionBean(
    val amountStr: String,
    val flowId: String?,
    val orderId: String?,
    val gmtCreate: Long,
    val title: String,
    val accountType: String?,
    val type: String?,
     val businessTypeId:String?,
 )
