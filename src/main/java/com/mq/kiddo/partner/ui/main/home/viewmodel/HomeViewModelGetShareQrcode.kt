/*
 * Builds the share info for an item by fetching a share QR code and then a short link on the IO
 * dispatcher. It fills a ShareInfoEntity from whichever call succeeded and posts the entity to the
 * view model's shareInfo.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.getShareQrcodeInfo(
    name: String,
    id: String,
    type: String,
    pageUrl: String,
    pageTitle: String,
) {
    //获取分享的二维码和短链接
    val shareCode = withContext(Dispatchers.IO) {
        getShareCodeApiCall(this@getShareQrcodeInfo, id, type)
    }
    val shortLink = withContext(Dispatchers.IO) {
        getShortLinkApiCall(this@getShareQrcodeInfo, pageUrl, pageTitle)
    }
    val shareEntity = ShareInfoEntity()
    if (shareCode.code == 200) {
        shareEntity.shareQrcode = shareCode.data ?: ""
    } else {
        ToastUtil.showShortToast(shareCode.message)
    }
    if (shortLink.code == 200) {
        // The name goes in front of the link: name "Try: " with data "abc" gives "Try: abc", and
        // null data leaves only the name.
        shareEntity.shortLink = name + (shortLink.data ?: "")
    } else {
        //短链接生成失败，记录错误信息
        shareEntity.linkError = shortLink.message
    }
    shareInfo.value = shareEntity
}
