/*
 * Mutable group record; id, groupName and orderSeq are strings defaulting to empty.
 */
package com.mq.kiddo.partner.entity

class MaterialGroupEntity {
    var  id=""
    var  groupName=""
    var  orderSeq=""
}
