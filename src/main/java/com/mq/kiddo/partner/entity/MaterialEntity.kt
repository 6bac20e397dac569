/*
 * Mutable record for one material article with its author, linked goods, resources and groups;
 * counts and flags are strings, and the three lists start empty, not null.
 */
package com.mq.kiddo.partner.entity

class MaterialEntity {
    var  id=""
    var  gmtCreate=""
    var  gmtModified=""
    var  articleContent=""
    var  articleType=""
    var  userId=""
    var  favorNumber=""
    var  likeNumber=""
    var  status=""
    var  isRelationshipItem=""
    var  isTop=""
    var  failReason=""
    var  extension=""
    var  publishTime=0L
    var  isLike=""
    var  isFavor=""
    /**
     * The only nullable field, so readers must handle a missing author.
     */
    var userDTO:MaterialUserEntity? =null
    var itemDTOS:MutableList<GoodsEntity> =ArrayList()
    var  resourceDTOS:MutableList<MaterialResourceEntity> =ArrayList()
    var groupDTOS:MutableList<MaterialGroupEntity> =ArrayList()
}
