/*
 * Keeps local point-of-interest data in step with the remote API and serves it to the app. sync
 * pages through the POI service and deletes or upserts each POI. It also refreshes the cached
 * marker and overlay image files, rebuilds tag links, and then broadcasts ACTION locally so
 * receivers registered through subscribe can reload. Coordinates are stored as JSON and restored
 * with deserializeCoordinates on reads. User-created POIs live in a separate repository with
 * create, update, delete and lookup methods. onCreate must run before sync, which relies on the
 * service it creates.
 */
package com.briterio.pois.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteException
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.utils.StorageUtils

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.pois.model.api.PoiService
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.database.entity.UserPoi
import com.briterio.pois.model.database.repository.CategoryRepository
import com.briterio.pois.model.database.repository.PoiRepository
import com.briterio.pois.model.database.repository.UserPoiRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository
import com.google.android.gms.maps.model.LatLng

import java.util.Calendar
import java.util.UUID
import java.util.Vector

import retrofit2.Call

class PoiDataProvider : DBDataProvider() {

    companion object {
        /**
         * The class's fully qualified name serves as the action of the completion broadcast and of
         * the filter that subscribers register with.
         */
        val ACTION: String = PoiDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }

    /**
     * Null until onCreate runs; sync dereferences it with !!.
     */
    private var mPoiService: PoiService? = null

    override fun onCreate(context: Context) {
        super.onCreate(context)
        mPoiService = Api.get(context).create(PoiService::class.java)

        // Init repos
        poiRepository
        tagRepo
        tagLinkRepo
    }

    //region REPOSITORIES
    private val poiRepository: PoiRepository
        get() {
            // Each access calls getRepository again and casts; the cast throws if the returned
            // repository is not a PoiRepository.
            return getRepository(Poi::class.java) as PoiRepository
        }

    private val userPoiRepository: UserPoiRepository
        get() {
            return getRepository(UserPoi::class.java) as UserPoiRepository
        }


    private val categoryRepository: CategoryRepository
        get() {
            return getRepository(Category::class.java) as CategoryRepository
        }

    private val tagRepo: BaseRepository<Tag>
        get() {
            return getRepository(Tag::class.java)
        }

    private val tagLinkRepo: EntityTagLinkRepository
        get() {
            return getRepository(EntityTagLink::class.java) as EntityTagLinkRepository
        }
    //endregion

    fun sync() {
        // These three values scope every page request made by the paged call below.
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        object : PagedCall<Poi>() {

            override fun onCall(page: Int): Call<ApiResult<Poi>> {
                // Pages hold 100 POIs each; the first page sends null as the page number, and
                // later pages send the number itself, e.g. page 3 sends 3.
                return mPoiService!!.getPois(festival, edition, childEdition, 100, if (page == 1) null else page)
            }

            // The Boolean handed back to PagedCall is isDateBeforeModifiedDate's result for the
            // POI's latest online date against latestLocalChangeDate.
            override fun onReceivedObject(poi: Poi, latestLocalChangeDate: Calendar?): Boolean {
                parsePoi(poi)

                // A deleted POI is dated by deleted_at, any other by modified_at.
                val lastModifiedDateOnline = if (TextUtils.isEmpty(poi.deleted_at)) poi.modified_at else poi.deleted_at
                return isDateBeforeModifiedDate(lastModifiedDateOnline, latestLocalChangeDate)
            }

            private fun parsePoi(poi: Poi) {

                // Manages the images
                val poiMarkerFile = poi.getCacheFile(context, "marker")
                val poiOverlayFile = poi.getCacheFile(context, "overlay")

                // Deletion is checked with isNullOrEmpty, matching the date choice above, so an
                // empty deleted_at takes the update branch here.
                if (!poi.deleted_at.isNullOrEmpty()) {

                    // announceModificationDate gets the date of the change being applied: the
                    // deletion date here, the modification date in the other branch.
                    announceModificationDate(poi.deleted_at)

                    // Deletes the POI
                    poiRepository.deleteById(poi.id)
                    if (poiMarkerFile != null && poiMarkerFile.exists()) {
                        poiMarkerFile.delete()
                    }
                    if (poiOverlayFile != null && poiOverlayFile.exists()) {
                        poiOverlayFile.delete()
                    }

                    // Removes this POI's tag links so no link keeps pointing at the deleted row.
                    tagLinkRepo.deleteTagLinks("poi", poi.id)
                } else {

                    announceModificationDate(poi.modified_at)
                    // Copying into a fresh Vector means a POI with no coordinatesList still stores
                    // an empty JSON array.
                    val coordinates = Vector<LatLng>()
                    poi.coordinatesList?.apply {
                        coordinates.addAll(this)
                    }

                    poi.serializedCoordinates = Api.getGson().toJson(coordinates)

                    // Serialize the AR marker as well
                    poi.arMarker?.let {
                        // Only serialized when present, so a null arMarker leaves
                        // serializedArMarker as the POI already had it.
                        poi.serializedArMarker = Api.getGson().toJson(poi.arMarker)
                    }

                    // Replace the cached marker and overlay images with fresh downloads
                    if (poi.map_marker_image != null && poi.map_marker_image!!.size != 0) {
                        // The old file is removed and a new download started only when the API
                        // sends a non-empty image; otherwise the cached file is kept.
                        if (poiMarkerFile != null && poiMarkerFile.exists()) {
                            poiMarkerFile.delete()
                        }
                        // The !! assertions throw if the URL or the cache file is null.
                        StorageUtils.downloadAsync(poi.map_marker_image!!.getUrl(-1)!!, poiMarkerFile!!)
                    }
                    if (poi.map_overlay_image != null && poi.map_overlay_image!!.size != 0) {
                        if (poiOverlayFile != null && poiOverlayFile.exists()) {
                            poiOverlayFile.delete()
                        }
                        StorageUtils.downloadAsync(poi.map_overlay_image!!.getUrl(-1)!!, poiOverlayFile!!)
                    }

                    // Stored after the serialized fields are set, so the row carries the JSON
                    // coordinates and AR marker.
                    poiRepository.addOrUpdate(poi)

                    // Manage tags
                    tagLinkRepo.deleteTagLinks("poi", poi.id)
                    // Links are rebuilt from scratch after the deletion above, so tags dropped
                    // online disappear locally.
                    poi.apiTags?.forEach {rawTag ->
                        val tag = rawTag.asDbTag()
                        tagRepo.addOrReplace(tag)
                        val lnk = EntityTagLink()
                        lnk.poi_id = poi.id
                        lnk.itemType = "poi"
                        lnk.tag_id = tag.id
                        // The link id joins tag, type and POI, e.g. tag 7 on POI 42 gives
                        // "7-poi-42", so re-syncing the same pair replaces one row instead of
                        // adding another.
                        lnk.linkId = "${lnk.tag_id}-${lnk.itemType}-${lnk.poi_id}"
                        tagLinkRepo.addOrReplace(lnk)
                    }
                }
            }

            override fun onFailure(page: Int, error: Exception) {
                super.onFailure(page, error)
                // The error is logged after PagedCall's own failure handling has run.
                ServiceProvider.get(LoggingService::class.java).log(this@PoiDataProvider, error)
            }

            override fun onCompleted() {
                super.onCompleted()
                // Sent once the paged run completes, so subscribers know fresh data is stored.
                val intent = Intent(ACTION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

        }.start(context, Poi::class.java, "pois")
    }

    fun find(id: String): Poi? {
        return poiRepository.findById(id)?.apply {
            // Coordinates are stored as JSON, so they are restored before the POI is returned.
            deserializeCoordinates(Api.getGson())
        }
    }

    fun getNonEmptyCategories(mapId: String?): List<Category> {
        // use closes the cursor once the list is built.
        return categoryRepository.cursorFindNonEmpty(mapId).use {cursor ->
            categoryRepository.getObjectListFromCursor(cursor)
        }
    }

    fun getAllCategories(mapId: String?): List<Category> {
        // A null mapId leaves the query unfiltered; results sort by priority, with ties broken by
        // name.
        var query = categoryRepository.select()
        if (mapId != null) {
            query = query.where(EqualsFilter("mapId", mapId))
        }
        return query
            .orderBy(
                OrderBy.create("priority", Order.ASC),
                OrderBy.create("name", Order.ASC)
            )
            .all()
    }

    fun findCategoryById(id: String): Category? {
        return categoryRepository.findById(id)
    }

    fun findFriendCategory(mapId: String?): Category? {
        return categoryRepository
            .select()
            .where(AndFilter(
                EqualsFilter("type", "friend"),
                EqualsFilter("mapId", mapId)
            ))
            .first()
    }

    fun getByCategory(category_id: Int): CursorCollection<Poi> {
        // The collection reads from a live cursor, which the caller must close when done.
        return CursorCollection(poiRepository, poiRepository.cursorFindByCategory(category_id))
    }

    fun subscribe(receiver: BroadcastReceiver) {
        // Registered receivers get the ACTION broadcast sent when sync completes.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun hasData(): Boolean {
        // The category getter is read only to obtain that repository; the answer depends only on
        // whether the POI list cursor has rows.
        categoryRepository
        return poiRepository.cursorFindForList().use { it.count != 0 }
    }

    fun getPoisForMap(mapId: String?): List<Poi> {
        val poiCollection = CursorCollection(poiRepository, poiRepository.cursorFindForMap(mapId))
        // Capacity matches the cursor size, but only POIs that pass the check below are added.
        val poiList = Vector<Poi>(poiCollection.size())
        for (index in 0 until poiCollection.size()) {
            // Positions that yield no POI are skipped.
            val poi = poiCollection.getItem(index) ?: continue

            // Restore coordinatesList from serializedCoordinates
            poi.deserializeCoordinates(Api.getGson())

            // Only keep POIs that have coordinates and a category
            if (poi.coordinatesList?.size ?: 0 > 0 && !TextUtils.isEmpty(poi.category_id)) {
                // For example, a POI with a null coordinatesList counts as size 0 and is dropped,
                // as is one with an empty category_id.
                poiList.add(poi)
            }
        }
        // The cursor is closed before returning, so the list holds objects already read from it.
        poiCollection.close()
        return poiList
    }

    fun search(query: String): CursorCollection<Poi> {
        try {
            // A SQLiteException from building the search cursor is logged and replaced by a
            // collection over a null cursor, so callers never see the exception.
            val cursor = poiRepository.cursorSearch(query)
            return CursorCollection(poiRepository, cursor)
        } catch (e: SQLiteException) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(e)
            return CursorCollection(poiRepository, null)
        }
    }

    fun deleteAll() {
        // User POIs and the tag rows themselves stay; only POIs, categories and POI tag links are
        // removed.
        poiRepository.deleteAll()
        categoryRepository.deleteAll()
        tagLinkRepo.deleteAllTagLinks("poi")
    }

    fun storeUserPoi(category: Category,
                     location: LatLng,
                     name: String? = null,
                     uniqueId: String? = null): UserPoi {
        val userPoi = UserPoi()
        // A random UUID becomes the id, which also serves as uniqueId when none is supplied.
        userPoi._id = UUID.randomUUID().toString()
        userPoi.categoryId = category.id.toString()
        userPoi.mapId = category.mapId
        userPoi.locationLatitude = location.latitude
        userPoi.locationLongitude = location.longitude

        // Fall back to the category name
        userPoi.name = name ?: category.name

        userPoi.uniqueId = uniqueId ?: userPoi._id

        // Images are copied from the category, so the user POI shows its category's marker,
        // background, list icon and overlay.
        userPoi.markerImage = category.mapMarkerImage
        userPoi.backgroundImage = category.listBackgroundImage
        userPoi.listImage = category.listIconImage
        userPoi.overlayImage = category.mapOverlayImage

        // add is used rather than addOrUpdate; each call creates a new row with a fresh id.
        userPoiRepository.add(userPoi)

        return userPoi
    }

    fun findUserPoiByUniqueId(uniqueId: String): UserPoi? {
        return userPoiRepository
            .select()
            .where(EqualsFilter("uniqueId", uniqueId))
            .first()
    }

    fun updateUserPoi(poiId: String,
                      newLocation: LatLng? = null,
                      newTitle: String? = null): UserPoi? {

        // An unknown id returns null without writing anything.
        val poi = userPoiRepository.findById(poiId)
            ?: return null

        // Null arguments leave those fields unchanged, but the row is still written by update.
        if (newLocation != null) {
            poi.locationLatitude = newLocation.latitude
            poi.locationLongitude = newLocation.longitude
        }

        if (newTitle != null) {
            poi.name = newTitle
        }

        userPoiRepository.update(poi)

        return poi
    }

    fun deleteUserPoi(poiId: String) {
        userPoiRepository.deleteById(poiId)
    }

    fun listUserPoisForMap(mapId: String?): List<UserPoi> {
        // A null mapId returns user POIs of every map.
        return mapId?.let {
            userPoiRepository
                .select()
                .where(EqualsFilter("mapId", mapId))
                .all()
        } ?: userPoiRepository.findAll()
    }

    fun findUserPoi(id: String): UserPoi? {
        return userPoiRepository.select(id)
    }
}
