package com.mq.kiddo.partner.util

import android.content.Context
import com.mq.kiddo.partner.base.BaseApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String or Boolean value kept in the app's SharedPreferences under [key].
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    private val prefs
        get() = BaseApplication.application.getSharedPreferences("kiddol_partner", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Boolean -> prefs.getBoolean(key, default) as T
        else -> (prefs.getString(key, default as String) ?: default) as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String)
        editor.apply()
    }
}
