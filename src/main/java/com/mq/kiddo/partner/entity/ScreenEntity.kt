/*
 * Describes one splash screen; linkUrl and linkType have no defaults, so callers must always pass
 * them.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

data class ScreenEntity(
    val picUrl: String = "",
    val linkUrl: String,
    val linkType: String,
    val showTime: Int = 5,
    /** 闪屏播放间隔 */
    val intervalTime: Double = 0.0
) : Serializable
