/*
 * Reads map options that are kept as a single JSON string in a private preferences file, and
 * parses them with the Gson passed in.
 */
package com.briterio.fullmap.model.preferences

import android.content.Context
import com.briterio.fullmap.model.pojo.ApiMap
import com.google.gson.Gson

/**
 * The map options kept in the app's preferences as JSON.
 */
object MapOptionsPreferences {

	private const val PREFS = "MapOptions"
	private const val KEY_MAP_OPTIONS = "MapOptions.Json"

	/**
	 * The stored options, or empty options when none are stored.
	 */
	fun loadMapOptions(context: Context, gson: Gson): ApiMap {
		val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MAP_OPTIONS, null)
		// Any null along the way, whether no stored string or a null parse result, falls back to a
		// new ApiMap, so callers never get null.
		return json?.let { gson.fromJson(it, ApiMap::class.java) } ?: ApiMap()
	}
}
