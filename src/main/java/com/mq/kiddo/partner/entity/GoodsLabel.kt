/*
 * Holds a product label's position, visibility, text and anchor point; only the price and real
 * width and height can change after construction.
 */
package com.mq.kiddo.partner.entity

data class GoodsLabel(
    //定位
    val saleLeft: Double?,
    val saleTop: Double?,
    //控制显示
    val isShow: Boolean?,
    //标签文本
    val labelTitle: String?,
    //是否展示价格
    val isShowGoodsPrice: Int?,
    //落点描点属性(左上角，居中点等)
    val pointPosition: String?,
    //真实商品价格
    var goodPrice: Double?,
    //真实标签宽度
    var realLabelWidth: Double?,
    var realLabelHeight: Double?
) {
}
