/*
 * Syncs albums from the API into local repositories and serves them to the UI. sync requests pages
 * through a PagedCall and collects distinct albums in memory. On completion it wipes the stored
 * albums, items and album tag links. It then writes back the published, undeleted albums with
 * their filtered items and tags, and broadcasts ACTION. UI code listens for that broadcast through
 * subscribe and unsubscribe, and reads data with getAll, getAlbum and searchAlbums. onCreate must
 * run before sync, because it creates the lateinit album service.
 */
package com.briterio.albums.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.albums.model.api.AlbumService
import com.briterio.albums.model.entity.Album
import com.briterio.albums.model.entity.AlbumItem
import com.briterio.albums.model.repository.AlbumItemRepository
import com.briterio.albums.model.repository.AlbumRepository
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.edition.model.database.entity.Tags
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call

class AlbumDataProvider : DBDataProvider() {
    private lateinit var albumService: AlbumService

    /**
     * Each access looks the repository up again through getRepository and casts it, so nothing is
     * cached in this class.
     */
    private val albumRepository: AlbumRepository
        get() = getRepository(Album::class.java) as AlbumRepository

    private val albumItemRepository: AlbumItemRepository
        get() = getRepository(AlbumItem::class.java) as AlbumItemRepository

    private val tagRepo: BaseRepository<Tag>
        get() = getRepository(Tag::class.java)

    private val tagLinkRepo: EntityTagLinkRepository
        get() = getRepository(EntityTagLink::class.java) as EntityTagLinkRepository

    override fun onCreate(context: Context) {
        super.onCreate(context)
        // Reading albumService before this assignment throws UninitializedPropertyAccessException.
        albumService = Api.get(context).create(AlbumService::class.java)
    }

    fun subscribe(receiver: BroadcastReceiver) {
        // Registered receivers get the ACTION broadcast sent from onCompleted in sync.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)

    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun sync() {
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)
        try {
            val albums = ArrayList<Album>()
            object : PagedCall<Album>() {
                override fun onCall(page: Int): Call<ApiResult<Album>> {
                    return albumService.getAlbums(
                            festival,
                            edition,
                            childEdition,
                            if (page != 1) page else null
                    )
                }

                override fun onReceivedObject(album: Album, latestLocalChangeDate: Calendar?): Boolean {
                    // The duplicate check uses Album equality: a repeat returns true and is not
                    // added again, and a new album returns false.
                    if (albums.contains(album)) {
                        // We already have received this album
                        return true
                    } else {
                        albums.add(album)
                    }

                    return false
                }

                override fun onFailure(page: Int, error: Exception) {
                    super.onFailure(page, error)
                    ServiceProvider.get(CrashLoggingService::class.java).logException(error)
                    // Drops the albums collected from earlier pages after a page fails.
                    albums.clear()
                }

                override fun onCompleted() {
                    super.onCompleted()


                    // Local albums, items and album tag links are cleared before writing, so
                    // anything absent from this response is gone afterwards.
                    albumRepository.deleteAll()
                    albumItemRepository.deleteAll()
                    tagLinkRepo.deleteAllTagLinks("album")

                    // Keeps albums that are published and whose deleted_at is null or empty.
                    for (obj in albums.filter { album -> album.published && album.deleted_at.isNullOrEmpty() }) {

                        // Counts only live items: 5 items with 2 unpublished and 1 deleted give
                        // itemCount 2, and null items give 0.
                        obj.itemCount = obj.items?.filter {
                            it.published && it.deleted_at.isNullOrEmpty()
                        }?.size ?: 0
                        albumRepository.addOrReplace(obj)

                        // Save the tag with the album link
                        obj.apiTags?.let {
                            for (apiTag in it) {
                                // Add or replace tag
                                val tag = apiTag.asDbTag()
                                tagRepo.addOrReplace(tag)

                                // Add a link between tag and album
                                val tagLink = EntityTagLink()
                                tagLink.album_id = obj.id
                                tagLink.itemType = "album"
                                tagLink.tag_id = tag.id
                                // Tag 7 on album 42 yields linkId "7-album-42".
                                tagLink.linkId =
                                        "${tagLink.tag_id}-${tagLink.itemType}-${tagLink.album_id}"
                                tagLinkRepo.addOrReplace(tagLink)
                            }
                        }

                        // Store the items

                        obj.items?.filter {
                            it.published && it.deleted_at.isNullOrEmpty()
                        }?.forEach { item ->
                            item.albumId = obj.id
                            // The album id set on each item is what findByAlbum in getAlbum looks
                            // up.
                            albumItemRepository.addOrReplace(item)
                        }
                    }

                    // Broadcast an event
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION))
                }

            }.start(context, Album::class.java, "albums")
        } catch (ex: Exception) {
            // Exceptions escaping the paged call are logged here and not rethrown.
            ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
        }

    }

    fun getAll(tagsFilter: String?, filterMode: String?): List<Album> = albumRepository.getAllOrdered(tagsFilter, filterMode)

    /**
     * Get an album with all its items
     */
    fun getAlbum(albumId: Int?): Album? {

        // A null albumId becomes the string "null" in both lookups.
        val album = albumRepository.select(albumId.toString())
        album?.let {
            // Items live in their own repository, so they are attached only when an album is
            // found.
            album.items = albumItemRepository.findByAlbum(albumId.toString())
        }

        return album
    }

    /**
     * Returns a cursor-backed collection over the repository's search result rather than a loaded
     * list.
     */
    fun searchAlbums(query: String): CursorCollection<Album> = CursorCollection(albumRepository, albumRepository.cursorSearch(query))

    fun deleteAll() {
        albumRepository.deleteAll()
        // Album items are not removed here, unlike in sync.
        tagLinkRepo.deleteAllTagLinks("album")
    }

    companion object {
        /**
         * The class's fully qualified name serves as both the broadcast action and the filter, so
         * sync's broadcast reaches receivers added by subscribe.
         */
        val ACTION = AlbumDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }

}
