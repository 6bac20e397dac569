/*
 * Wraps the goods API calls for materials as suspend functions. Each one returns the API result
 * unchanged. Some build a parameter map first, while `queryMaterial` passes its request body
 * straight through. The favour and cancel-favour calls each send a map holding only the material
 * id.
 */
package com.mq.kiddo.partner.ui.main.material

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.entity.MaterialRequestBody
import com.mq.kiddo.partner.entity.MaterialTypeEntity
import com.mq.kiddo.partner.network.RetrofitHelper

class MaterialRepo {

    /**
     * Always requests the first page of up to 20 types, with a total count, so any types beyond 20
     * are not returned by this call.
     */
    suspend fun queryMaterialType(): ApiResult<List<MaterialTypeEntity>> {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["pageSize"] = 20
        params["currentPage"] = 1
        params["needTotalCount"] = true
        return RetrofitHelper.getGoodsApi().queryMaterialType(params)
    }

    /**
     * Sends no parameters and returns the types the server marks for display.
     */
    suspend fun queryAllShowMaterialType(): ApiResult<List<MaterialTypeEntity>> {
        return RetrofitHelper.getGoodsApi().queryAllShowMaterialType()
    }

    suspend fun queryMaterial(body: MaterialRequestBody): ApiResultWithPage<List<MaterialEntity>> {
        return RetrofitHelper.getGoodsApi().queryMaterial(body)
    }

    suspend fun materialFavor(id: String): ApiResult<Boolean> {
        val params: MutableMap<String, String> = mutableMapOf()
        params["id"] = id
        return RetrofitHelper.getGoodsApi().materialFavor(params)
    }

    suspend fun materialCancelFavor(id: String): ApiResult<Boolean> {
        val params: MutableMap<String, String> = mutableMapOf()
        params["id"] = id
        return RetrofitHelper.getGoodsApi().materialCancelFavor(params)
    }

    /**
     * The paging values come from the caller, so the caller tracks the current page and decides
     * whether a total count is needed.
     */
    suspend fun queryMaterialFavorList(currentPage: Int, pageSize: Int, needTotalCount: Boolean): ApiResultWithPage<List<MaterialEntity>> {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["currentPage"] = currentPage
        params["pageSize"] = pageSize
        params["needTotalCount"] = needTotalCount
        return RetrofitHelper.getGoodsApi().queryMaterialFavorList(params)
    }
}
