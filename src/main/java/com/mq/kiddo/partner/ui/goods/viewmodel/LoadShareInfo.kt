/*
 * Builds a ShareInfoEntity from a QR code and a short link, fetched one after the other rather
 * than at once, then publishes it through shareInfo. A failed QR code shows a toast, while a
 * failed link is kept in linkError.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.util.ToastUtil

suspend fun GoodsDetailViewModel.loadShareInfo(
    name: String,
    id: String,
    type: String,
    pageUrl: String,
    pageTitle: String
) {
    val qrcodeResult = fetchShareQrcode(id, type)
    val linkResult = fetchShortLink(pageUrl = pageUrl, pageTitle = pageTitle)
    val shareInfoEntity = ShareInfoEntity()
    if (qrcodeResult.code == 200) {
        shareInfoEntity.shareQrcode = qrcodeResult.data ?: ""
    } else {
        ToastUtil.showShortToast(qrcodeResult.message)
    }
    if (linkResult.code == 200) {
        // The link is prefixed with name: name "Toy" and data "abc" give "Toyabc", and null data
        // leaves just name.
        shareInfoEntity.shortLink = "$name${linkResult.data ?: ""}"
    } else {
        shareInfoEntity.linkError = linkResult.message
    }
    shareInfo.value = shareInfoEntity
}
