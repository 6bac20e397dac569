/*
 * Asks the goods API for the value stored under the key MATERIAL_TAB, the switch behind the
 * material tab.
 */
package com.mq.kiddo.partner

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.entity.HomeTabSwitchEntity
import com.mq.kiddo.partner.network.RetrofitHelper

class MainRepo {

    /**
     * 素材 tab 开关
     */
    suspend fun queryJsonObj(): ApiResult<HomeTabSwitchEntity> {
        return RetrofitHelper.goodsApi.queryJsonObj(mapOf("key" to "MATERIAL_TAB"))
    }
}
