/*
 * Mutable resource record; all five fields are strings defaulting to empty.
 */
package com.mq.kiddo.partner.entity

class MaterialItemResourceEntity {
    var  id=""
    var  name=""
    var  type=""
    var  path=""
    var  tag=""
}
