/*
 * Splits user counts into direct and indirect groups, each starting empty.
 */
package com.mq.kiddo.partner.entity

class DistUser {

    //            直接客户
    val directDistUser = DistUserEntity()


    //        间接客户
    val indirectDistUser = DistUserEntity()

}
