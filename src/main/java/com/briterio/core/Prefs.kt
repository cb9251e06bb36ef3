package com.briterio.core

import android.content.SharedPreferences
import androidx.core.content.edit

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
