/*
 * Wraps the default MMKV instance for string and string-list storage, with lists saved as a JSON
 * string through GsonUtil. initialize must run before any other method, because each call goes to
 * MMKV.defaultMMKV().
 */
package com.mq.kiddo.partner.util

import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 MMKV工具类
 */
object MMKVUtil {

    fun initialize(context: Context) {
        MMKV.initialize(context)
    }

    fun encodeString(key: String, value: String) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun decodeString(key: String, defaultValue: String): String? {
        return MMKV.defaultMMKV().decodeString(key, defaultValue)
    }

    fun encodeStringList(key: String, value: List<String>) {
        encodeString(key, GsonUtil.toJson(value))
    }

    /**
     * A key that was never written reads as "" and returns a new empty list, for example [] on
     * first launch, instead of being parsed.
     */
    fun decodeStringList(key: String): List<String> {
        val json = decodeString(key, "")
        return if (TextUtils.isEmpty(json)) {
            ArrayList()
        } else {
            GsonUtil.fromJson(json, object : TypeToken<List<String>>() {}.type)
        }
    }


}
