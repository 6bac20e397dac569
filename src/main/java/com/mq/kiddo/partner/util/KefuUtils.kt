package com.mq.kiddo.partner.util

import android.content.Context
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn

object KefuUtils {
    /** Opens the Qiyu customer-service chat; source names the screen it was opened from. */
    fun jumpToKefu(context: Context, source: String) {
        Unicorn.openServiceActivity(context, "在线客服", ConsultSource(source, source, null))
    }
}
