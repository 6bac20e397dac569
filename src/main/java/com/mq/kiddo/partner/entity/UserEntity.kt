/*
 * Mutable user record that can go through Java serialization; every property has a default, so a
 * no-argument instance holds empty strings, zeros and true for isShow.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class UserEntity : Serializable {
    var nextGradeConsumeThreshold : Double = 0.0
    var qiYuVipLevel : Int = 0
    var distUserId: String = ""
    var nickName: String = ""
    var gradeCode: String = ""
    var agentName: String = ""
    var mobile: String = ""
    var mobileCode: String = ""
    var headPicUrl: String = ""
    var invitationCode: String = ""
    var birthday: String = ""
    var gender: String = ""
    var realName: String = ""
    var userId: String = ""
    var userName: String = ""
    var weChatNum: String = ""
    var id: String = ""
    var gradeName: String = ""
    var gradeDescribe: String = ""
    var becomeMemberDate: String = ""
    var nextGradeName: String = ""
    var extension: String = ""
    var gmtCreate: String = ""
    var gmtModified: String = ""
    var version: String = ""
    var personalProfile: String = ""
    var weChatNickName: String = ""
    var discount: String = ""
    var signature:String=""
    /**
     * Distinct from userName; the names differ only in case.
     */
    var username:String=""
    /**
     * Kept as a String, not a Boolean.
     */
    var isSetPassword:String = ""
    /**
     * The only property with a non-empty, non-zero default.
     */
    var isShow: Boolean = true
    var tagIcon: String = ""
    var tagName: String = ""
}
