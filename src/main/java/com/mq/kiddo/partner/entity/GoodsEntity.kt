/*
 * Holds one product's data as a serializable bean: catalogue details, prices, promotion and
 * presale flags, and nested objects for SKUs, resources, merchant, brand, discounts and group
 * buying. Most fields are vals that start as empty strings, zero, false, empty lists or null, so
 * Kotlin code can change only the var fields, such as button state, display ratios, price info and
 * display flags. Many yes/no flags are typed as String, not Boolean. Java serialization of an
 * instance works only if every non-null nested object is serializable too.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class GoodsEntity : Serializable {
    val id = ""
    val gmtModified :String= ""
    val gmtCreate :String = ""
    val status :String = ""
    val isDelete :String= ""
    val categoryName :String = ""
    val brandId :String= ""
    val brand :String = ""
    val itemName :String = ""
    val itemDesc :String = ""
    val version :String = ""
    val bizType :String= ""
    val shopName :String = ""
    val country :String = ""
    val defaultFreightPrice :String = ""
    val freightType :String = ""
    val isOverseas :String = ""
    /**
     * Nullable, while the list fields default to empty ArrayLists instead of null.
     */
    val itemDetailResourceDTO:GoodsResourceDTO? = null
    val isPreHot = ""//是否大促预热
    var isPreHotRemind = false
    val preHotStartTime = 0L//预热开始时间
    val preHotEndTime = 0L//预热结束时间
    val coverResourceDTO: CoverResourceDTO? = null
    val resources :String= ""
    val orderNum = 0 //排序顺序
    val resourceDTOS : List<GoodsResourceDTO> = ArrayList()
    val categoryId :String = ""
    val warehouseId :String = ""
    val isFavor :String = ""
    val extension :String = ""
    val shopId :String = ""
    val sales = 0 //已售数量
    val title :String = ""
    //销售价
    val retailPrice = 0.0
    val language :String = ""
    val skuDTOS : List<SkuDTO> = ArrayList()
    val warehouse :String = ""
    val sellerId :String = ""
    val flag :String = ""
    val downShelfTime :String = ""
    val itemPattern :String = ""
    val markPrice = 0.0
    //限购数量
    val limitBuyNum = 0
    val upShelfTime :String = ""
    //消费门槛
    val consumeThreshold = 0.0
    val taxRate = 0.0
    val isMemberDiscount :String = ""
    val discount :String = ""
    val memberPrice = 0.0
    val maxMemberPrice = 0.0
    val itemType :String = ""
    val gradeName :String = ""
    /**
     * Starts as a new MerchantDTO instead of null, and can be replaced because it is a var.
     */
    var merchantDTO: MerchantDTO = MerchantDTO()
    val itemServiceDTOS : List<GoodsServiceDTO> = ArrayList()
    val brandDTO:Brand? = null
    //是否为新品
    val isNew = false
    /**
     * Defaults to "0" rather than an empty string, as isMarkPrice and isOnSell do.
     */
    val isPresale :String = "0"
    val deliveryDay: String = ""
    val isMarkPrice: String = "0"//是否展示市场价
    //限时折扣
    val limitTimeBuyingDTO: LimitTimeBuyingDTO? = null
    //零售价标注描述
    val retailPriceDesc: String = ""
    val tagUrl: String = ""
    //是否mn分包
    val isMnPackage = false
    //mn分包
    val mnPackageDTO: MNPackageDTO? = null
    // 限时折扣商品信息
    val limitTimeBuyingItemDTO: LimitTimeBuyingItemDTO? = null

    //是否限时优惠
    val isLimitTimeBuying: String = ""

    //是否满赠
    val isGiveaway = false

    //发货时间
    val deliveryTime = 0L

    //警示信息
    val warmPrompt = ""

    //是否开启会员价
    val isOpenMemberPrice: String = ""
    // 一口价
    val packagePrice: Double = 0.00

    // 是否发布时刻页面选码加入
    var isReleaseMomentChoose :Boolean = false

    //是否替换成会员价
    var isShowRetailPrice: Boolean = false

    //是否在售
    val isOnSell: String = "0"

    //最高零售价
    val maxRetailPrice = 0.00

    //最低会员折扣价格
    val minMemberRatePrice = 0.00

    //最高会员折扣价格
    val maxMemberRatePrice = 0.00

    //最高会员差价
    val maxDifferenceMemberPrice = 0.00


    //立即购买按钮状态
    var buyBtn = ""


    //sku销售规格展示
    val skuShowDTOS: List<SkuShowSpecificationDTO> = ArrayList()

    //边框类型
    val borderType = ""

    /**
     * Mutable display value kept as a String and empty by default, like priceRadio and
     * markPriceRadio.
     */
    var titleRadio = ""

    var priceRadio = ""

    var markPriceRadio = ""

    //是否是拼团
    val isGroupon = false

    val grouponTemplateDTO: GrouponTemplateDTO? = null

    val grouponItemDTO: GrouponItemDTO? = null

    val virtuaSales = 0

    //商品价格，标签展示相关
    val maxSaleRatePrice: Double = 0.0
    val minSaleRatePrice: Double = 0.0
    val maxProfitSubsidizePrice: Double = 0.0
    val minSubsidizePrice: Double = 0.0
    val maxSubsidizePrice: Double = 0.0

    val isContainRate = ""//是否有"返"

    /**
     * Defaults to true, as kPrice and kSubPrice do; every other boolean field here starts false.
     */
    var isNewPriceVersion = true

    /**
     * Starts as an empty mutable list, so entries can be added in place without replacing the
     * field.
     */
    var priceInfo = mutableListOf<GoodPriceInfoBean>()

    //能量币专用
    var kPrice = true //是否显示能量币价格
    var kSubPrice = true //能量币是否可以抵扣
}
