/*
 * Keeps date strings under caller-chosen names in a SharedPreferences file that belongs to the
 * current database. Every method goes through prefs, which works out the file name again on each
 * access.
 */
package com.briterio.base.model.provider

import android.content.Context
import android.content.SharedPreferences
import com.briterio.base.model.database.DatabaseStorage

/**
 * Keeps the last modification date the API announced for each synced type, so a later sync asks
 * only for what changed since. The dates belong to the current database, as the data they date.
 */
class ApiMetadataDataProvider : DataProvider() {

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(javaClass.name + "_" + DatabaseStorage.currentName(context), Context.MODE_PRIVATE)

    fun getModificationDate(name: String): String? = prefs.getString(name, null)

    fun setModificationDate(name: String, date: String) {
        prefs.edit().putString(name, date).apply()
    }

    fun clearModificationDate(name: String) {
        prefs.edit().remove(name).apply()
    }

    fun deleteAll() {
        prefs.edit().clear().apply()
    }
}
