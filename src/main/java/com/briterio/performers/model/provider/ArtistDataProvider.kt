/*
 * Keeps a local database of artists, their performances and their tag links in step with a paged
 * remote API, and serves cursor-backed queries over that data to screens. sync() pages through
 * artists and writes or deletes each artist together with its performances, tracks and tags,
 * carrying favorite status onto newly seen performances. When paging completes it broadcasts
 * ACTION locally and asks the reminder provider to resync. onCreate must run before any other
 * method, because it sets the lateinit service and favorites provider. Repositories are looked up
 * through getRepository on every access rather than held in fields.
 */
package com.briterio.performers.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.query.filter.IFilter
import co.selrania.android.orm.query.filter.InFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.database.DatabaseUtils
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.performers.model.api.ArtistService
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository
import retrofit2.Call
import java.util.Calendar
import java.util.HashMap
import java.util.Vector

class ArtistDataProvider : DBDataProvider() {
    companion object {
        /**
         * The class's fully qualified name serves both as the action of the broadcast sent when a
         * sync completes and as the action of INTENT_FILTER, which is what receivers registered
         * through subscribe listen for.
         */
        val ACTION = ArtistDataProvider::class.java.name

        val INTENT_FILTER = IntentFilter(ACTION)
    }

    private lateinit var mArtistService: ArtistService
    private lateinit var favoritesDataProvider: FavoritesDataProvider

    /**
     * Each access calls getRepository again; the cast throws ClassCastException if the repository
     * registered for Artist is not an ArtistRepository, and the same holds for the other casting
     * getters below.
     */
    private val artistRepository: ArtistRepository
        get() = getRepository(Artist::class.java) as ArtistRepository

    private val performanceRepository: PerformanceRepository
        get() = getRepository(Performance::class.java) as PerformanceRepository

    private val tagRepo: BaseRepository<Tag>
        get() = getRepository(Tag::class.java)

    private val tagLinkRepo: EntityTagLinkRepository
        get() = getRepository(EntityTagLink::class.java) as EntityTagLinkRepository

    override fun onCreate(context: Context) {
        super.onCreate(context)


        mArtistService = Api.get(getContext()).create(ArtistService::class.java)
        favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java) as FavoritesDataProvider


        // Touch each repository once during creation
        this.artistRepository
        this.performanceRepository
        this.tagRepo
        this.tagLinkRepo
    }

    /**
     * Festival, edition and child edition are read once here, so every page request of this sync
     * uses the same scope.
     */
    fun sync() {
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        // This snapshot is taken before any page is written, so it tells performances that are new
        // in this sync apart from ones already stored; only new ones get a bookmark from a
        // favorite artist.
        val storedPerformanceIds = performanceRepository.storedPerformanceIds

        object : PagedCall<Artist>() {
            override fun onCall(page: Int): Call<ApiResult<Artist>> {
                // Asks for 50 artists per page; page 1 sends a null page parameter and later pages
                // send their number, for example page 2 sends 2.
                return mArtistService.getArtists(festival, edition, childEdition, 50, if (page == 1) null else page)
            }

            /**
             * Returns the result of isDateBeforeModifiedDate for this artist, using deleted_at
             * when it is non-empty and modified_at otherwise.
             */
            override fun onReceivedObject(artist: Artist, latestLocalChangeDate: Calendar?): Boolean {
                // Only store if not deleted and not unpublished
                if (artist.deleted_at.isNullOrEmpty() && artist.published != false) {
                    announceModificationDate(artist.modified_at)

                    // Favorite status is read before any performance is written, so it reflects
                    // the user's choice for the artist as it stood before this page.
                    val wasFavorite = favoritesDataProvider.isFavoritedArtist(artist.id)
                    if (artist.performances != null) {
                        for (performance in artist.performances!!) {
                            // A performance is stored only if it is undeleted, published and not a
                            // placeholder; any other performance is removed by id, so one that
                            // becomes unpublished disappears locally.
                            if (performance.deleted_at.isNullOrEmpty() && performance.published && !performance.is_placeholder) {
                                performance.artist_id = artist.id.toString()
                                performanceRepository.addOrUpdate(performance)

                                if (wasFavorite && !storedPerformanceIds.contains(performance.id)) {
                                    favoritesDataProvider.setBookmarkedPerformance(performance.id, true)
                                }
                            } else {
                                performanceRepository.deleteById(performance.id)
                            }

                            // This runs for every performance, kept or dropped, so one false flag
                            // clears the artist's flag. Example: of three performances, one has
                            // show_in_intake false, so the artist ends with false.
                            if (!performance.show_in_intake) artist.show_in_intake = false
                        }
                    }

                    val tracks = Vector<MusicTrack>()
                    // Only tracks whose isComplete is true survive; they are serialised into
                    // tracks_json further down.
                    if (artist.tracks != null) for (track in artist.tracks!!) if (track.isComplete) tracks.add(track)
                    if (artist.links != null) {
                        // Strip newlines and surrounding whitespace from the website link
                        var website = artist.links!!.website
                        if (website != null) {
                            // replace removes inner newlines, then trim drops leading and trailing
                            // characters up to and including space, which covers tabs and other
                            // control characters. Example: "ab\ncd  " becomes "abcd".
                            artist.links!!.website = website.replace("\n", "").trim { it <= ' ' }
                        }

                        // The artist's Spotify and Deezer ids are copied onto tracks only when
                        // links is non-null.
                        for (track in tracks) {
                            track.artist_spotify_id = artist.links!!.spotifyArtistId
                            track.artist_deezer_id = artist.links!!.deezerArtistId
                        }
                    }

                    // Existing artist links are cleared first so tags dropped on the server
                    // vanish; this also runs when apiTags is null, which leaves the artist with no
                    // tag links.
                    tagLinkRepo.deleteTagLinks("artist", artist.id.toString())
                    artist.apiTags?.let {
                        for (apiTag in it) {
                            val tag = apiTag.asDbTag()
                            tagRepo.addOrReplace(tag)

                            val link = EntityTagLink().apply {
                                artist_id = artist.id.toString()
                                itemType = "artist"
                                tag_id = tag.id
                                // The id joins tag, type and artist. Example: tag 7 on artist 42
                                // gives "7-artist-42", so addOrReplace overwrites the same link on
                                // every sync.
                                linkId = "$tag_id-$itemType-$artist_id"
                            }

                            tagLinkRepo.addOrReplace(link)
                        }
                    }

                    // Tracks are stored as a Gson JSON string; find() calls deserialise with the
                    // same Gson instance when reading an artist back.
                    artist.tracks_json = Api.getGson().toJson(tracks)
                    artistRepository.addOrUpdate(artist)
                } else {
                    // A deletion date is announced only when deleted_at is non-null; an
                    // unpublished artist without deleted_at announces nothing.
                    if (artist.deleted_at != null) announceModificationDate(artist.deleted_at)

                    // Removes the artist, all of its performances and its artist tag links, so
                    // nothing of a removed artist stays stored.
                    artistRepository.deleteById(artist.id)
                    performanceRepository.deleteByArtistId(artist.id)
                    tagLinkRepo.deleteTagLinks("artist", artist.id.toString())
                }

                // The !! holds, because TextUtils.isEmpty is true for null, so this branch only
                // runs with non-empty text.
                val date = if (TextUtils.isEmpty(artist.deleted_at)) artist.modified_at else artist.deleted_at!!

                return isDateBeforeModifiedDate(date, latestLocalChangeDate)
            }

            /**
             * After the base handling runs, the error is also passed to the crash logging service.
             */
            override fun onFailure(page: Int, error: Exception) {
                super.onFailure(page, error)
                ServiceProvider.get(CrashLoggingService::class.java).logException(error)
            }

            /**
             * The broadcast goes out first, then reminders are resynced so they match the
             * performances just stored.
             */
            override fun onCompleted() {
                super.onCompleted()

                // Let everyone know the sync has finished.
                val intent = Intent(ACTION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)


                // Sync the reminders with the new data
                DataProviders.from(context).get(ReminderDataProvider::class.java).syncRemindersWithData()
            }
        }.start(context, Artist::class.java, "artists")
    }


    fun getAll(): List<Artist> {
        return artistRepository.findAll()
    }

    fun getTotalPerformances(): Long {
        // Counts all stored performances by passing a null filter.
        return performanceRepository.countBy(null).toLong()
    }

    /**
     * Returns null for an unknown id; otherwise it calls deserialise before returning the artist.
     */
    fun find(id: String): Artist? {
        val artist = artistRepository.findById(id) ?: return null
        artist.deserialise(Api.getGson())
        return artist
    }

    fun has(id: String): Boolean {
        return artistRepository.exists(id)
    }

    fun findPerformance(id: String): Performance? {
        return performanceRepository.findById(id)
    }

    /**
     * The receiver gets an Intent with ACTION after every completed sync; unsubscribe must be
     * given the same receiver instance.
     */
    fun subscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * An empty id list returns null instead of an empty collection.
     */
    fun getByArtists(vararg artistIds: String): CursorCollection<Performance>? {
        return when (artistIds.size) {
            0 -> null
            else ->
                CursorCollection<Performance>(
                    performanceRepository,
                    performanceRepository.cursorFindPerformancesByArtistId(*artistIds))
        }
    }

    fun getByDay(dayId: Int, tagsFilter: String?, filterMode: String?): CursorCollection<Performance> {
        return CursorCollection(
            performanceRepository,
            performanceRepository.cursorFindByDay(dayId, tagsFilter, filterMode))
    }

    fun hasLineup(dayId: Int, tagsFilter: String?, filterMode: String?): Boolean {
        return performanceRepository.hasLineup(dayId, tagsFilter, filterMode)
    }

    fun getLineup(dayId: Int, tagsFilter: String?, filterMode: String?): CursorCollection<Performance> {
        return CursorCollection(
            performanceRepository,
            performanceRepository.cursorFindLineup(dayId, tagsFilter, filterMode))
    }

    fun getLineup(dayId: Int, stageId: Int, tagsFilter: String?, filterMode: String?): CursorCollection<Performance> {
        return CursorCollection(
            performanceRepository,
            performanceRepository.cursorFindLineup(dayId, stageId, tagsFilter, filterMode))
    }

    /**
     * Each access opens a new cursor over all artists, using an empty filter map, ordered by name
     * ascending.
     */
    val artists: CursorCollection<Artist>
        get() {
            return CursorCollection(
                artistRepository,
                artistRepository.cursorFindBy(HashMap<String, String>(), OrderBy.create("name", Order.ASC)))
        }

    /**
     * The filter starts with show_in_artists equal to "1", adds the tag filter when getTagsFilter
     * returns non-null, and when favoritesOnly is set also requires _id among the favorite artist
     * ids. Results are ordered by priority, then by name.
     */
    fun getLineupArtists(tagsFilter: String?, filterMode: String?, favoritesOnly: Boolean): CursorCollection<Artist> {
        var filter: IFilter = EqualsFilter("show_in_artists", "1")
        val priorityOrderBy = OrderBy.create("priority", Order.ASC)
        val nameOrderBy = OrderBy.create("name", Order.ASC)

        DatabaseUtils.getTagsFilter(tagsFilter, filterMode)?.let {
            filter = AndFilter(filter, it)
        }


        if (favoritesOnly) {
            // Apply an extra filter on the favorite ids
            val favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java)
            filter = AndFilter(
                filter,
                InFilter("_id", favoritesDataProvider.favoriteArtistIds.toList())
            )
        }


        return CursorCollection(
            artistRepository,
            artistRepository.select()
                .where(filter)
                .orderBy(priorityOrderBy, nameOrderBy)
                .cursor()
        )
    }

    fun getCalendar(dayId: Int, tagsFilter: String?, filterMode: String?): CursorCollection<Performance> {
        return CursorCollection(
            performanceRepository,
            performanceRepository.cursorFindCalendar(dayId, tagsFilter, filterMode))
    }

    /**
     * Runs the same repository query as getByDay.
     */
    fun getSchedule(dayId: Int, tagsFilter: String?, filterMode: String?): CursorCollection<Performance> {
        return CursorCollection(
            performanceRepository,
            performanceRepository.cursorFindByDay(dayId, tagsFilter, filterMode))
    }

    fun search(query: String): CursorCollection<Artist> {
        return CursorCollection(
            artistRepository,
            artistRepository.cursorSearch(query))
    }

    fun getDayTimewindow(dayId: Int, tagsFilter: String?, filterMode: String?): Pair<Long, Long> {
        return performanceRepository.findDayWindow(dayId, tagsFilter, filterMode)
    }

    /**
     * Only artist tag links are removed; Tag rows stay in their repository.
     */
    fun deleteAll() {
        artistRepository.deleteAll()
        performanceRepository.deleteAll()
        tagLinkRepo.deleteAllTagLinks("artist")
    }

    /**
     * A null cursor from the repository becomes an empty list.
     */
    fun getPerformancesByStage(stageId: String, prioritizeUpcoming: Boolean = false): List<Performance> {
        return performanceRepository
            .getPerformancesByStage(stageId, prioritizeUpcoming)
            ?.let { performanceRepository.getObjectListFromCursor(it) }
            ?: emptyList()
    }

    /**
     * Unlike find, this reads through select and doesn't call deserialise.
     */
    fun getArtist(artistId: String): Artist? {
        return artistRepository.select(artistId)
    }
}
