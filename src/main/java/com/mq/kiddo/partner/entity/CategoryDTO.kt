/*
 * Holds one category record with every scalar field typed as String and its children in
 * subCategories, so callers must parse values such as level, leaf or orderSeq themselves.
 */
package com.mq.kiddo.partner.entity

data class CategoryDTO( val bizType: String,
                        val cateType: String,
                        val gmtCreate: String,
                        val gmtModified: String,
                        val id: String,
                        val leaf: String,
                        val level: String,
                        val needAudit: String,
                        val orderSeq: String,
                        val pictureUrl: String,
                        val status: String,
                        val subCategories: List<SubCategory>,
                        val title: String,
                        val version: String)
