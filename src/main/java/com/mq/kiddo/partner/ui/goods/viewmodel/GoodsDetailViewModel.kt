/*
 * Loads goods detail data on IO threads and publishes the results through LiveData fields that the
 * UI observes. getGoodsDetail runs four requests one after another. It then copies the remind
 * status, price info and switch flags into the goods entity before posting that entity. The other
 * methods each launch one request in viewModelScope and either post the outcome or show a toast.
 * Every LiveData write happens after withContext has returned to the scope's main dispatcher,
 * which is where LiveData requires a direct value assignment.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsFeaturedEntity
import com.mq.kiddo.partner.entity.GrouponListEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsDetailViewModel : BaseViewModel() {

    /**
     * Built on first access, so no repository is created until something reads it.
     */
    internal val goodsDetailRepo by lazy { createGoodsDetailRepo() }

    /**
     * Holds the whole ApiResult, including failed ones, so observers can read the code and message
     * as well as the data.
     */
    val goodsDetailResult = MutableLiveData<ApiResult<GoodsEntity>>()

    /**
     * 猜你喜欢的结果
     */
    val goodsFeaturedResult = MutableLiveData<ApiResult<List<GoodsFeaturedEntity>>>()

    val shareInfo = MutableLiveData<ShareInfoEntity>()

    /**
     * Set to true after a successful subscribe and false after a successful cancel; a failed call
     * leaves it unchanged and shows a toast instead.
     */
    val goodsPreSaleRemindResult = MutableLiveData<Boolean>()

    /**
     * 拼团列表
     */
    val grouponListResult = MutableLiveData<GrouponListEntity>()

    /**
     * 商品详情
     */
    fun getGoodsDetail(id: String, onFail: () -> Unit) {
        viewModelScope.launch {
            // The four calls run one after another, each awaiting the previous one, so the total
            // wait is the sum of all four; each result is kept even if it failed.
            val goodsResult = withContext(Dispatchers.IO) {
                getGoodsDetailApiCall(id)
            }

            val queryHotRemindResult = withContext(Dispatchers.IO) {
                queryItemPreHotRemindStatusApiCall(viewModelScope, id)
            }

            val itemPriceResult = withContext(Dispatchers.IO) {
                queryPriceInfoApiCall(id)
            }

            val switchResult = withContext(Dispatchers.IO) {
                fetchSidizePriceSwitch()
            }

            // Side results are merged only when the goods call returned 200 with data; a failed
            // side call just leaves that field as the entity already had it.
            if (goodsResult.code == 200 && null != goodsResult.data) {
                if (queryHotRemindResult.code == 200 && null != queryHotRemindResult.data) {
                    goodsResult.data!!.isPreHotRemind = queryHotRemindResult.data!!
                }
            }

            if (goodsResult.code == 200 && null != goodsResult.data) {
                if (itemPriceResult.code == 200 && null != itemPriceResult.data) {
                    goodsResult.data!!.priceInfo = itemPriceResult.data!!
                    // Marks that priceInfo came from the separate price call rather than from the
                    // goods response.
                    goodsResult.data!!.isNewPriceVersion = true
                }
            }

            if (goodsResult.code == 200 && null != goodsResult.data){
                if (switchResult.code == 200 && null != switchResult.data){
                    // Each flag is true only when the field is exactly "1"; "0", any other text or
                    // null gives false.
                    goodsResult.data!!.kPrice = switchResult.data!!.sidizeprice == "1"
                    goodsResult.data!!.kSubPrice = switchResult.data!!.subsidizeprice == "1"
                }
            }

            // Posted whether or not the goods call succeeded, so the observer has to check the
            // code itself.
            goodsDetailResult.value = goodsResult
        }
    }

    /**
     * 获取分享二维码
     */
    fun getShareQrcode(
        id: String,
        type: String,
        pageUrl: String,
        pageTitle: String,
        name: String
    ) {
        viewModelScope.launch {
            // Called straight from the launched coroutine with no IO switch in this method.
            loadShareInfo(
                name,
                id,
                type,
                pageUrl,
                pageTitle
            )
        }
    }

    /**
     * 猜你喜欢
     */
    fun goodsFeatured(id: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                goodsFeaturedApiCall(viewModelScope, id)
            }

            goodsFeaturedResult.value = result
        }
    }

    /**
     * 商品详情查询预约状态
     */
    fun queryItemPreHotRemindStatus(itemId: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                queryItemPreHotRemindStatusApiCall(viewModelScope, itemId)
            }

        }
    }

    /**
     * 商品详情订阅预售
     */
    fun addItemPreHotRemind(itemId: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                addItemPreHotRemindApiCall(itemId)
            }

            // Both a 200 code and the success flag are required; anything else shows the server
            // message.
            if (result.code == 200 && result.success) {
                goodsPreSaleRemindResult.value = true
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    /**
     * 商品详情取消预约
     */
    fun cancelItemPreHotRemind(itemId: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                cancelItemPreHotRemindApiCall(itemId)
            }

            if (result.code == 200 && result.success) {
                goodsPreSaleRemindResult.value = false
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    /**
     * 随机查询参加拼团
     */
    fun queryRandomGroupon(templateId: String, itemId: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                queryRandomGrouponApiCall(viewModelScope, templateId, itemId)
            }

            // Only successful results are posted; on failure the previous list stays in place and
            // nothing is shown.
            if (result.code == 200 && result.success) {
                grouponListResult.value = result.data
            }
        }
    }
}
