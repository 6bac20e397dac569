/*
 * Immutable record whose fields, including type and userId, are all Strings.
 */
package com.mq.kiddo.partner.ui.msg.bean

data class PraiseCollectionDTO(
    val articleId: String,//收藏的文章id
    val articleImgPath: String,// 文章的图片内容
    val nickName: String,// 用户名
    val type: String,
    val userId: String,
    val userImgPath: String// 头像
)
