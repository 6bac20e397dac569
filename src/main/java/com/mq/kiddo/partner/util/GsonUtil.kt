package com.mq.kiddo.partner.util

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {
    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    fun <T> fromJson(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}
