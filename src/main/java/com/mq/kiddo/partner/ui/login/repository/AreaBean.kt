/*
 * Groups area code entries under a key; both fields may be null.
 */
package com.mq.kiddo.partner.ui.login.repository

data class AreaBean (
    val countryAreaCodeDTOS: List<CountryAreaCodeDTO>?,
    val key: String? //key 首字母
)
