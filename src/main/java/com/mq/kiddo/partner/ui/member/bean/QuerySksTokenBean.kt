/*
 * Groups credentials, bucket, endpoint, region and URL into one immutable value; expiration is
 * kept as raw text, not parsed here.
 */
package com.mq.kiddo.partner.ui.member.bean

data class QuerySksTokenBean(
    val accessKeyId: String,
    val accessKeySecret: String,
    val bucket: String,
    val endpoint: String,
    val expiration: String,
    val region: String,
    val securityToken: String,
    val ossUrl: String
)
