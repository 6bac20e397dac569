/*
 * Holds one user's mobile, names and numeric grade code, all non-null.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class PUserInfo(
    val mobile: String,
    val nickName: String,
    val agentName:String,
    val gradeCode: Int,
)
