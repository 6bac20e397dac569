/*
 * Describes one country area code entry, parcelable through kotlinx.parcelize so it can be put in
 * a Bundle or Intent; isFirst is its only mutable field.
 */
package com.mq.kiddo.partner.ui.login.repository

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CountryAreaCodeDTO(
    val chineseName: String?,
    val code: String?,
    val codeName: String?,
    val countryArea: String?,
    val initials: String?,
    var isFirst: Boolean = false //是否为该首字母下的第一条数据
) : Parcelable
