package com.mq.kiddo.partner.ui.main.material

/**
 * 图片和视频统一entity
 *
 */
data class MaterialShareEntity(var url: String = "", var isSelected: Boolean = false)
