package com.mq.kiddo.partner.util

import java.util.Locale

object Utils {
    /** The device's region code (e.g. "CN"), sent with the home page query. */
    fun getUserRegion(): String = Locale.getDefault().country
}
