/*
 * Immutable holder for a banner's name, url and image id.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

data class MemberBannerBean(val name: String, val url: String, val imgId: Int)
