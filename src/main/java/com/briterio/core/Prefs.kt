package com.briterio.core

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A string entry of a Storage under its key, used as a property delegate; reads give the default
 * when the entry is absent.
 */
class Prefs(private val storage: Storage, private val key: Key, private val default: String? = null) :
    ReadWriteProperty<Any?, String?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String? = storage.getString(key.value, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) = storage.store(key.value, value)
}

internal operator fun SharedPreferences.set(key: String, value: Any?) {
    // A null value matches String? and is stored through putString, which removes the key. Types
    // outside these cases are ignored without any write.
    when (value) {
        is String? -> edit { putString(key, value) }
        is Int -> edit { putInt(key, value) }
        is Boolean -> edit { putBoolean(key, value) }
        is Float -> edit { putFloat(key, value) }
        is Long -> edit { putLong(key, value) }
    }
}
