package com.mq.kiddo.partner.util

/** Masks the middle four digits of a phone number: "13812345678" gives "138****5678". */
fun String.hidePhone(): String = TextFormat.mobileHideFour(this)

@JvmName("hidePhoneOf")
fun hidePhone(phone: String): String = phone.hidePhone()

private val VIDEO_SUFFIXES = listOf(".mp4", ".mov", ".m4v", ".3gp", ".avi", ".flv", ".mkv", ".wmv", ".m3u8", ".webm")

/** True when the URL (query and fragment left out) names a video file. */
fun String.isVideo(): Boolean {
    val path = substringBefore('?').substringBefore('#').lowercase()
    return VIDEO_SUFFIXES.any { path.endsWith(it) }
}

@JvmName("isVideoUrl")
fun isVideo(url: String): Boolean = url.isVideo()
