/*
 * Wraps two network calls for the invite page. The share QR code comes from the member API and the
 * goods detail from the goods API, and each ApiResult is returned as is.
 */
package com.mq.kiddo.partner.ui.member.repo

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.network.RetrofitHelper

/**
 * 邀请支付页仓库层
 */
class InviteRepo {

    suspend fun getShareQRCode(params: HashMap<String, Any>): ApiResult<String> {
        return RetrofitHelper.memberApi.getShareQRCode(params)
    }

    suspend fun getGoodsDetail(params: HashMap<String, String>): ApiResult<GoodsEntity> {
        return RetrofitHelper.goodsApi.getGoodsDetail(params)
    }
}
