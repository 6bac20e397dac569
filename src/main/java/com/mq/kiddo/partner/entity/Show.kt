/*
 * Holds one product listing as an immutable value. Every property is a non-null constructor
 * parameter with no default, so each must be supplied when it is built. The generated equals,
 * hashCode and copy cover all of them.
 */
package com.mq.kiddo.partner.entity

data class Show(
	val bizType: String,
	val brand: String,
	val brandId: String,
	val categoryDTO: CategoryDTO,
	val categoryId: String,
	val categoryName: String,
	val country: String,
	val downShelfTime: Long,
	val extension: String,
	val flag: String,
	val gmtCreate: Long,
	val gmtModified: Long,
	val id: String,
	val isDelete: String,
	val isOverseas: String,
	val itemCode: String,
	val itemDesc: String,
	val itemName: String,
	val itemPattern: String,
	val itemType: String,
	val key: String,
	val language: String,
	val limitBuyNum: Int,
	val markPrice: Double,
	val orderNum: Int,
	val quantity: Int,
	val resourceDTOS: List<ResourceDTOS>,
	val retailPrice: Double,
	val sales: String,
	val sellerId: String,
	val shopId: String,
	val shopName: String,
	val status: String,
	val title: String,
	val upShelfTime: Long,
	val version: String,
	val virtuaSales: String
)
