/*
 * Request body for a moment circle query: group ids, a nested condition, an order parameter and a
 * module id, with equality defined by field values.
 */
package com.mq.kiddo.partner.entity

data class MomentCircleRequestBody(
        var groupIdList: Array<String> = arrayOf(),
        var circleConditionReq: CircleConditionReq = CircleConditionReq(),
        var orderParam: String = "",
        var moduleId: String = ""
) {
    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so the cast below cannot fail.
        if (javaClass != other?.javaClass) return false

        other as MomentCircleRequestBody

        if (!groupIdList.contentEquals(other.groupIdList)) return false
        if (circleConditionReq != other.circleConditionReq) return false
        if (orderParam != other.orderParam) return false
        if (moduleId != other.moduleId) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses content hashes to match equals: two separate arrayOf("a") lists seed the same
        // value, then each field folds in with factor 31.
        var result = groupIdList.contentHashCode()
        result = 31 * result + circleConditionReq.hashCode()
        result = 31 * result + orderParam.hashCode()
        result = 31 * result + moduleId.hashCode()
        return result
    }
}
