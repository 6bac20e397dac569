/*
 * An immutable value that groups one form's colours, display toggles, item and category lists,
 * image sizes and ratios, with Kotlin data-class equals, hashCode, toString and copy generated
 * from its constructor parameters.
 */
package com.mq.kiddo.partner.entity

/**
 * Only buyBtn and the three Radio strings are nullable and may be omitted, defaulting to empty;
 * layout is typed Any and accepts any value.
 */
data class FormData(
    val backgroundColor: String,
    val backgroundImage: String,
    val buyBtn: String? = "",
    val titleRadio: String? = "",
    val priceRadio: String? = "",
    val markPriceRadio: String? = "",
    val categoryList: List<Category>,
    val layout: Any,
    val remark: String,
    val showList: List<Show>,
    val showMessage: Boolean,
    val showScan: Boolean,
    val showSearch: Boolean,
    val showShare: Boolean,
    val showShoppingCart: Boolean,
    val subData: List<SubData>,
    val uploadImage: UploadImage,
    val categoryIds: List<String>,
    val itemIds: List<String>,
    val autoPlay: String,
    val url: String,
    val imgMain: String,
    val imgMainWidth: String,
    val imgMainHeight: String,
    val wDivH: Double,
    val areaData: List<AreaData>,
    val imgHeight: String,
    val imgWidth: String,
    val ratio: Float
)
