/*
 * Groupon user whose mutable isAdd flag is left out of equals, hashCode and copy.
 */
package com.mq.kiddo.partner.ui.goods.bean

data class GrouponUserDTOS(val extensionMap: ExtensionMap?, val userId: String, val isLeader: String) {
    var isAdd = false
}
