package com.mq.kiddo.partner.util

/**
 * App-wide keys and web addresses. The hosts are placeholders under the example host the API uses.
 */
object Constant {
    /** Highest commission ratio; HomeViewModel refreshes it from the backend. */
    var MAX_COMMISSION_RATIO: Double = 0.0

    /** Base of the H5 pages; callers append a path, so it ends in "/". */
    const val COMMON_WEB_URL = "https://frontapi.shop.example/h5/"
    const val INVITE_URL = COMMON_WEB_URL + "invite"
    const val MEMBER_CENTER_URL = COMMON_WEB_URL + "memberCenter"

    /** WeChat app id, the same one the share and pay code registers. */
    const val WX_API = "YOUR_WX_APP_ID"
    const val UNICORN_APP_KEY = "YOUR_UNICORN_APP_KEY"

    /** Keys of api/common/storage/getJsonObj and of the transition values. */
    const val JSON_PAGE_HOME = "JSON_PAGE_HOME"
    const val USER_MANGE_DIS_ASSET = "USER_MANGE_DIS_ASSET"
}
