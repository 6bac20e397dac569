/*
 * Declares the goods-side Retrofit endpoints. Each method is a suspend POST that Retrofit turns
 * into one HTTP request: it serializes the body argument with the configured converter and decodes
 * the reply into ApiResult, or into ApiResultWithPage for paged lists. Most calls take a loose map
 * as the body, while list queries take typed request bodies. The interface holds no state, so its
 * methods can be called in any order. Several methods hit the same path and differ only in their
 * body or result type.
 */
package com.mq.kiddo.partner.network.api

import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.BannerRequestBody
import com.mq.kiddo.partner.entity.BrandEntity
import com.mq.kiddo.partner.entity.GoodPriceInfoBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsFeaturedEntity
import com.mq.kiddo.partner.entity.GoodsNewlyRequestBody
import com.mq.kiddo.partner.entity.GoodsRankRequestBody
import com.mq.kiddo.partner.entity.GoodsRankTypeEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.GoodsThemeEntity
import com.mq.kiddo.partner.entity.GoodsThemeRequestBody
import com.mq.kiddo.partner.entity.GrouponListEntity
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.entity.HomeTabSwitchEntity
import com.mq.kiddo.partner.entity.MNPackageDTO
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.entity.MaterialRequestBody
import com.mq.kiddo.partner.entity.MaterialTypeEntity
import com.mq.kiddo.partner.entity.NormalPageEntity
import com.mq.kiddo.partner.entity.PageEntity
import com.mq.kiddo.partner.ui.goods.bean.SidizePriceSwitchBean

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

interface GoodsApi {


    //文稿类型
    @POST("api/article/group/queryArticleGroupListIsShow")
    suspend fun queryAllShowMaterialType(): ApiResult<List<MaterialTypeEntity>>


    //品牌列表
    @POST("api/brand/queryById")
    suspend fun brandList(@Body  params: Map<String,String>): ApiResult<BrandEntity>

    //获取文稿类型
    @POST("api/article/group/queryArticleGroupPage")
    suspend fun queryMaterialType(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResult<List<MaterialTypeEntity>>

    //商品列表
    @POST("api/item/queryItemPage")
    suspend fun goodsPageList(@Body body: GoodsRequestBody): ApiResultWithPage<List<GoodsEntity>>

    //品牌限定列表
    @POST("api/activity/pageQueryActivity")
    suspend fun queryActivity(@Body body: GoodsThemeRequestBody): ApiResultWithPage<List<GoodsThemeEntity>>


    //首页Banner
    @POST("api/banner/queryBanner")
    suspend fun queryBanner(@Body body: BannerRequestBody): ApiResult<List<BannerEntity>>

    /**
     * Uses the same storage path as the next two methods. Retrofit decodes the reply by the
     * declared return type, so the reply here must match SidizePriceSwitchBean.
     */
    @POST( "api/common/storage/getJsonObj")
    suspend fun querySidizePriceSwitch(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResult<SidizePriceSwitchBean>


    /**
     * Same storage path, decoded into NormalPageEntity. It takes a plain String map, so no
     * wildcard suppression is needed.
     */
    @POST( "api/common/storage/getJsonObj")
    suspend fun queryNormalPage(@Body params: Map<String,String>): ApiResult<NormalPageEntity>

    /**
     * Third use of the storage path, decoded as HomeTabSwitchEntity. The queryBanner just below is
     * an overload, picked by whether a BannerRequestBody or a map is passed.
     */
    @POST( "api/common/storage/getJsonObj")
    suspend fun queryJsonObj(@Body params: Map<String,String>): ApiResult<HomeTabSwitchEntity>

    //首页Banner
    @POST("api/banner/queryBanner")
    suspend fun queryBanner(@Body params: Map<String,String>): ApiResult<List<BannerEntity>>

    //新品列表
    @POST("api/itemNewPool/queryItemNewPoolPage")
    suspend fun queryItemNewPool(@Body body: GoodsNewlyRequestBody): ApiResultWithPage<List<GoodsEntity>>


    //品牌爆品列表
    @POST("api/itemHotRank/queryItemHotRankPage")
    suspend fun queryItemHotRank(@Body body: GoodsRankRequestBody): ApiResultWithPage<List<GoodsEntity>>

    //详单
    @POST("api/page/queryReleasePageById")
    suspend fun queryReleasePage(@Body params: Map<String,String>): ApiResult<PageEntity>

    /**
     * Same path and signature as goodsDetail further down, so either one performs the same item
     * lookup.
     */
    @POST("api/item/queryItemById")
    suspend fun getGoodsDetail(@Body params: Map<String,String>): ApiResult<GoodsEntity>

    //二维码
    @POST("api/share/getShareQRCode")
    suspend fun getShareCode(@Body params: Map<String,String>): ApiResult<String>

    //生成推广者二维码
    @POST("/api/share/getShareQRCode")
    suspend fun generateShareCode(@Body params: Map<String,String>): ApiResult<String>

    //短连接
    @POST("api/portal/user/wechat/generateShortLink")
    suspend fun generateShortLink(@Body params: Map<String, @JvmSuppressWildcards Any>): ApiResult<String>


    //推荐
    @POST("api/recommendActivity/queryByDate")
    suspend fun homeRecommend(@Body params: Map<String,Long>): ApiResult<List<HomeRecommendEntity>>

    /**
     * Returns a single MNPackageDTO in ApiResult, with no page wrapper.
     */
    @POST("api/mnPackage/queryById")
    suspend fun queryMNPackageDetail(@Body map: Map<String,String>): ApiResult<MNPackageDTO>

    //商品文稿列表
    @POST("api/article/queryArticlePage")
    suspend fun queryMaterial(@Body body: MaterialRequestBody): ApiResultWithPage<List<MaterialEntity>>

    //收藏文稿列表
    @POST("api/article/queryFavorArticlePage")
    suspend fun queryMaterialFavorList(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResultWithPage<List<MaterialEntity>>

    /**
     * Returns an ArrayList of GoodPriceInfoBean, while querySkuPriceInfo below returns a List of
     * the same bean.
     */
    @POST("api/item/queryPriceInfo")
    suspend fun queryPriceInfo(@Body map: Map<String,String>): ApiResult<ArrayList<GoodPriceInfoBean>>

    //商品详情
    @POST("api/item/queryItemById")
    suspend fun goodsDetail(@Body params: Map<String,String>): ApiResult<GoodsEntity>

    /**
     * The body values are Any, for example a list of sku ids next to a string, which is why the
     * wildcard suppression is needed here.
     */
    @POST("api/item/querySkuPriceInfo")
    suspend fun querySkuPriceInfo(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResult<List<GoodPriceInfoBean>>

    //商品收藏
    @POST("api/itemFavor/favor")
    suspend fun goodsFavor(@Body map: Map<String,String>): ApiResult<String>

    //取消收藏
    @POST("api/itemFavor/cancelFavor")
    suspend fun cancelGoodsFavor(@Body map: Map<String,String>): ApiResult<Boolean>

    //文稿收藏
    @POST("api/article/favor")
    suspend fun materialFavor(@Body map: Map<String,String>): ApiResult<Boolean>

    //取消文稿收藏
    @POST("api/article/cancelFavor")
    suspend fun materialCancelFavor(@Body map: Map<String,String>): ApiResult<Boolean>

    //预约
    @POST("api/item/addItemGoodRemind")
    suspend fun goodRemind(@Body map: Map<String,String>): ApiResult<Boolean>

    //sku分组
    @POST("api/itemGroup/queryItemId")
    suspend fun goodsFeatured(@Body map: Map<String,String>): ApiResult<List<GoodsFeaturedEntity>>

    /**
     * Decodes the front category tree reply into a list of GoodsRankTypeEntity.
     */
    @POST("api/category/queryFrontCategoryTree")
    suspend fun queryFrontCategoryTree(@Body map: Map<String,String>): ApiResult<List<GoodsRankTypeEntity>>

    /**
     * Same resource as GrouponApi.queryRandomGroupon, but it uses a relative path, a string-only
     * map and a GrouponListEntity result. Retrofit resolves a path without a leading slash against
     * the base URL path and a path with one against the host root.
     */
    @POST("api/groupon/queryRandomGroupon")
    suspend fun queryRandomGroupon(@Body map: Map<String,String>): ApiResult<GrouponListEntity>

    //选择商品加入购物车
    @POST("/api/shoppingCart/addItemToCart")
    suspend fun addCart(@Body map: Map<String,String>): ApiResult<Any>

    //拼团提醒
    @POST("api/grouponTemplate/addRemit")
    suspend fun addGroupOnRemind(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>

    /**
     * Counterpart to addGroupOnRemind, with the same Any-valued map body and an untyped
     * ApiResult<Any> result.
     */
    @POST("api/grouponTemplate/cancelRemind")
    suspend fun cancelGroupOnRemind(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>

    //秒杀提醒
    @POST("api/limitTimeBuying/addRemit")
    suspend fun addSecKillRemind(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResult<Any>


    /**
     * Returns the pre-hot remind status as a Boolean. The add and cancel calls below return String
     * results instead.
     */
    @POST("api/item/queryItemPreHotRemindStatus")
    suspend fun queryItemPreHotRemindStatus(@Body map: Map<String,String>): ApiResult<Boolean>

    /**
     * Adds a pre-hot reminder for the item named in the string map, and the result comes back as a
     * String.
     */
    @POST("api/item/addItemPreHotRemind")
    suspend fun addItemPreHotRemind(@Body map: Map<String,String>): ApiResult<String>

    /**
     * Cancels the pre-hot reminder, with the same String map body and String result as the add
     * call.
     */
    @POST("api/item/cancelItemPreHotRemind")
    suspend fun cancelItemPreHotRemind(@Body map: Map<String,String>): ApiResult<String>



}
