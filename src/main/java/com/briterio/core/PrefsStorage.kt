/*
 * Storage backed by the app's default SharedPreferences, which are loaded lazily on first use.
 */
package com.briterio.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit

internal class PrefsStorage(val context: Context) : Storage {
    private val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    override fun store(key: String, value: String?) {
        // Goes through the set operator. A null value matches its String? case and is written with
        // putString.
        prefs[key] = value
    }

    override fun remove(key: String) {
        prefs.edit { remove(key) }
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getString(key: String, defaultValue: Any?): String? {
        // A non-String default becomes null, so absent keys then read as null.
        return prefs.getString(key, defaultValue as? String)
    }

    override fun clear() {
        prefs.edit { clear() }
    }
}
