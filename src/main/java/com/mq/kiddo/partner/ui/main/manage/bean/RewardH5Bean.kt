/*
 * Carries a single isShow flag, kept as a String rather than a Boolean.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

data class RewardH5Bean(
    val isShow: String
)
