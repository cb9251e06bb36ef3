/*
 * Syncs map options from the remote map service into local repositories and tells listeners when a
 * sync has finished. `onCreate` must run first, because it creates `mMapService`, which the paged
 * call inside `sync` reads. `sync` fetches pages through `PagedCall`. Each received `ApiMap` is
 * either stored as a `DynamicMap` together with its normalised categories, or deleted when it
 * carries a deletion date. After the sync, whether it succeeded or not, a local broadcast with
 * `ACTION` goes to every receiver added via `subscribe`, while `getMap` and `isAnyMapPublished`
 * query the stored maps.
 */
package com.briterio.fullmap.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.fullmap.model.api.MapService
import com.briterio.fullmap.model.pojo.ApiMap
import com.briterio.fullmap.model.preferences.MapOptionsPreferences
import com.briterio.fullmap.model.repository.DynamicMap
import com.briterio.fullmap.model.repository.MapRepository
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.repository.CategoryRepository

import java.util.Calendar

import retrofit2.Call

class MapOptionsProvider : DBDataProvider() {

    private lateinit var mMapService: MapService

    override fun onCreate(context: Context) {
        super.onCreate(context)
        // Initialised here rather than at construction because `this.context` is only usable once
        // `super.onCreate` has run.
        mMapService = Api.get(this.context).create(MapService::class.java)
        // Both properties are read only so their `getRepository` calls run once at creation; the
        // returned values are discarded.
        mapRepository
        categoryRepository
    }

    /**
     * The getter calls `getRepository` on every access and casts the result, so a different
     * repository type would throw `ClassCastException` here.
     */
    private val mapRepository: MapRepository
        get() = getRepository(DynamicMap::class.java) as MapRepository

    private val categoryRepository: CategoryRepository
        get() = getRepository(Category::class.java) as CategoryRepository

    /**
     * Read from preferences on each access, not from the repository that `sync` fills.
     */
    val mapOptions: ApiMap
        get() = MapOptionsPreferences.loadMapOptions(context, Api.gson)

    fun sync() {
        // Read once before paging, so every page request uses the same festival, edition and child
        // edition.
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        try {
            object : PagedCall<ApiMap>() {
                override fun onCall(page: Int): Call<ApiResult<ApiMap>> {
                    // Requests pages of 10 items each.
                    return mMapService.getMapOptions(festival, edition, childEdition, page, 10)
                }

                override fun onReceivedObject(apiMap: ApiMap, latestLocalChangeDate: Calendar?): Boolean {
                    // A non-null `deletedAt` marks a removed map: it is deleted by id and its
                    // deletion date is announced, while a live map announces `modifiedAt` and is
                    // stored.
                    if (apiMap.deletedAt == null) {
                        announceModificationDate(apiMap.modifiedAt)

                        val map = apiMap.asDynamicMap()
                        mapRepository.addOrReplace(map)
                        storeCategories(apiMap.id, apiMap.categories)
                    } else {
                        announceModificationDate(apiMap.deletedAt)
                        mapRepository.deleteById(apiMap.id.toString())
                    }

                    apiMap.deletedAt ?: apiMap.modifiedAt

                    // Returns `false` for every received object.
                    return false
                }
            }.start(context, ApiMap::class.java, "dynamicap")
        } catch (e: Exception) {
            // Any exception from paging is logged and swallowed, so the broadcast below is still
            // sent after a failed sync.
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }

        // Receivers registered through `subscribe` get this intent, because `INTENT_FILTER`
        // matches `ACTION`.
        val intent = Intent(ACTION)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * A null list does nothing. Deleted categories are removed by id; all others get a normalised
     * `color`, a derived `strokeColor` and the map id before being stored.
     */
    private fun storeCategories(mapId: Int?, categories: List<Category>?) {
        if (categories == null) return

        for (category in categories) {
            if (category.deletedAt != null) {
                categoryRepository.deleteById(category.id)
            } else {
                if (!TextUtils.isEmpty(category.color)) {
                    // remove whitespaces
                    val str = category.color!!
                    // Strips characters up to and including space from both ends, like `trim`;
                    // e.g. "  ff0000 \n" moves `st` to 2 and `len` from 9 to 7, giving "ff0000".
                    var st = 0
                    var len = str.length - 1
                    var startFound = false
                    while (st <= len) {
                        val index = if (startFound) len else st
                        val match = str[index] <= ' '
                        if (!startFound) {
                            if (match) {
                                st++
                            } else {
                                startFound = true
                            }
                        } else {
                            if (match) {
                                len--
                            } else {
                                break
                            }
                        }
                    }
                    // An all-whitespace colour ends with `st` one past `len` and becomes empty;
                    // "#" is then added and parsing fails, which clears both colours.
                    category.color = str.subSequence(st, len + 1).toString()

                    // add # if not existing:
                    if (!category.color!!.startsWith("#")) {
                        // The prefix lets a bare hex value such as "ff0000" pass `parseColor`.
                        category.color = "#" + category.color!!
                    }

                    try {
                        // create border color
                        val colorInt = Color.parseColor(category.color)
                        val hsv = FloatArray(3)
                        Color.colorToHSV(colorInt, hsv)
                        // Darkens the colour by scaling HSV value to 80%; e.g. #FF0000 (0, 1, 1)
                        // becomes (0, 1, 0.8), which is #CC0000.
                        hsv[2] *= 0.8f
                        // Masking off the alpha byte keeps the output at exactly six hex digits.
                        val strokeHex = String.format("#%06X", 0xFFFFFF and Color.HSVToColor(hsv))
                        category.strokeColor = strokeHex
                    } catch (e: Exception) {
                        category.color = null
                        category.strokeColor = null
                    }

                } else {
                    // An empty or null colour clears both colours, so no stale stroke remains.
                    category.color = null
                    category.strokeColor = null
                }

                category.mapId = mapId.toString()
                categoryRepository.addOrReplace(category)

            }
        }
    }

    /**
     * The same receiver instance must later be passed to `unsubscribe`.
     */
    fun subscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun getMap(mapId: String?): DynamicMap? {
        // A null id returns null without querying the repository.
        return if (mapId != null) {
            mapRepository.select(mapId)
        } else null
    }

    fun isAnyMapPublished(): Boolean {
        // Matches maps whose `published` column equals "1".
        val filter = EqualsFilter("published", "1")
        val maps = mapRepository.select().where(filter)
        return maps.count() > 0
    }

    fun deleteAll() {
        mapRepository.deleteAll()
        categoryRepository.deleteAll()
    }

    companion object {

        /**
         * The fully qualified class name serves as the broadcast action.
         */
        val ACTION: String = MapOptionsProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }
}
