/*
 * Turns each goods-detail request into a suspend call: the arguments go into an insertion-ordered
 * map, the map goes to the goods API from RetrofitHelper, and the API's ApiResult comes back
 * unchanged. The class holds no state, so its methods can be called in any order and from several
 * coroutines, and each call fetches the API from RetrofitHelper again. Where a request carries a
 * non-String value, such as an Int, a List or a Boolean, the map is typed as Any. goodsList is the
 * only method that sends a typed request body instead of a map.
 */
package com.mq.kiddo.partner.ui.goods

import android.text.TextUtils
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.BrandEntity
import com.mq.kiddo.partner.entity.GoodPriceInfoBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsFeaturedEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.GrouponListEntity
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.goods.bean.SidizePriceSwitchBean

class GoodsDetailRepo {
    suspend fun getGoodsDetail(id: String): ApiResult<GoodsEntity> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["id"] = id
        return RetrofitHelper.getGoodsApi().getGoodsDetail(queryMap)
    }

    suspend fun getShareQrcode(id: String, type: String): ApiResult<String> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["id"] = id
        queryMap["type"] = type
        return RetrofitHelper.getGoodsApi().getShareCode(queryMap)
    }

    /**
     * The body goes to the API exactly as the caller built it, and the result keeps the paged
     * wrapper rather than a plain ApiResult.
     */
    suspend fun goodsList(
        body: GoodsRequestBody
    ): ApiResultWithPage<List<GoodsEntity>> {
        return RetrofitHelper.getGoodsApi().goodsPageList(body)
    }

    suspend fun brandList(id: String): ApiResult<BrandEntity> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["id"] = id
        return RetrofitHelper.getGoodsApi().brandList(queryMap)
    }

    suspend fun goodsFeatured(id: String): ApiResult<List<GoodsFeaturedEntity>> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["id"] = id
        return RetrofitHelper.getGoodsApi().goodsFeatured(queryMap)
    }

    suspend fun addSecKillRemind(
        itemId: String, limitId: String, status: String
    ): ApiResult<Any> {
        val queryMap = linkedMapOf<String, Any>()
        queryMap["limitId"] = limitId
        queryMap["itemId"] = itemId
        queryMap["status"] = status
        return RetrofitHelper.getGoodsApi().addSecKillRemind(queryMap)
    }

    suspend fun queryItemPreHotRemindStatus(itemId: String): ApiResult<Boolean> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["itemId"] = itemId
        return RetrofitHelper.getGoodsApi().queryItemPreHotRemindStatus(queryMap)
    }

    /**
     * The type defaults to "0" here and in cancelItemPreHotRemind, so a reminder added without a
     * type is cancelled without one too.
     */
    suspend fun addItemPreHotRemind(itemId: String, type: String = "0"): ApiResult<String> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["itemId"] = itemId
        queryMap["type"] = type
        return RetrofitHelper.getGoodsApi().addItemPreHotRemind(queryMap)
    }

    suspend fun cancelItemPreHotRemind(itemId: String, type: String = "0"): ApiResult<String> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["itemId"] = itemId
        queryMap["type"] = type
        return RetrofitHelper.getGoodsApi().cancelItemPreHotRemind(queryMap)
    }

    suspend fun addGroupOnRemind(
        itemId: String, activityId: String
    ): ApiResult<Any> {
        val queryMap = linkedMapOf<String, Any>()
        queryMap["activityId"] = activityId
        queryMap["itemId"] = itemId
        // Group-on reminders always send type "1", both when added and when cancelled, whatever
        // the caller passes.
        queryMap["type"] = "1"
        return RetrofitHelper.getGoodsApi().addGroupOnRemind(queryMap)
    }

    suspend fun cancelGroupOnRemind(
        itemId: String, activityId: String
    ): ApiResult<Any> {
        val queryMap = linkedMapOf<String, Any>()
        queryMap["activityId"] = activityId
        queryMap["itemId"] = itemId
        queryMap["type"] = "1"
        return RetrofitHelper.getGoodsApi().cancelGroupOnRemind(queryMap)
    }

    suspend fun queryRandomGroupon(templateId: String, itemId: String): ApiResult<GrouponListEntity> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["templateId"] = templateId
        queryMap["itemId"] = itemId
        return RetrofitHelper.getGoodsApi().queryRandomGroupon(queryMap)
    }


    /**
     * This returns an ArrayList, while querySkuPriceInfo returns a List built from the same bean
     * type.
     */
    suspend fun queryPriceInfo(itemId: String): ApiResult<ArrayList<GoodPriceInfoBean>> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["itemId"] = itemId
        return RetrofitHelper.getGoodsApi().queryPriceInfo(queryMap)
    }

    suspend fun querySkuPriceInfo(
        itemId: String,
        skuId: String,
        itemMarkTypeList: List<String>,
    ): ApiResult<List<GoodPriceInfoBean>> {
        val queryMap = linkedMapOf<String, Any>()
        queryMap["itemId"] = itemId
        // skuId is left out of the map when it is empty. For example, itemId "9" with skuId ""
        // sends only itemId, num and itemMarkTypeList.
        if (!TextUtils.isEmpty(skuId))
            queryMap["skuId"] = skuId
        // The quantity is fixed at 1 and stored as an Int, which is one reason this map is typed
        // Any.
        queryMap["num"] = 1
        // The list is put into the map as it stands, and the API call decides how it is encoded.
        queryMap["itemMarkTypeList"] = itemMarkTypeList
        return RetrofitHelper.getGoodsApi().querySkuPriceInfo(queryMap)
    }

    suspend fun querySidizePriceSwitch(): ApiResult<SidizePriceSwitchBean> {
        val queryMap = linkedMapOf<String, Any>()
        // The only parameter is this fixed key, so the call takes no arguments from the caller.
        queryMap["key"] = "SIDIZE_SWITCH"
        return RetrofitHelper.getGoodsApi().querySidizePriceSwitch(queryMap)
    }

    /**
     * This builds the same id and type map as getShareQrcode but sends it to a different endpoint.
     */
    suspend fun generateShareCode(id: String, type: String): ApiResult<String> {
        val queryMap = linkedMapOf<String, String>()
        queryMap["id"] = id
        queryMap["type"] = type
        return RetrofitHelper.getGoodsApi().generateShareCode(queryMap)
    }

    suspend fun generateShortLink(pageUrl: String, pageTitle: String): ApiResult<String> {
        val queryMap = linkedMapOf<String, Any>()
        queryMap["pageUrl"] = pageUrl
        queryMap["pageTitle"] = pageTitle
        // Every short link requested here is sent with isPermanent set to the Boolean false, not a
        // String.
        queryMap["isPermanent"] = false
        return RetrofitHelper.getGoodsApi().generateShortLink(queryMap)
    }

}
