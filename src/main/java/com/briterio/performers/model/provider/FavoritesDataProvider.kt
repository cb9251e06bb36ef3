/*
 * Keeps the user's favourite artists, bookmarked performances and bookmarked POIs as three string
 * sets of numeric ids, held in memory and saved to a SharedPreferences file per child edition.
 * onCreate must run first: it loads the sets through loadFavorites and gets the
 * ReminderDataProvider. Each setter updates its in-memory set and broadcasts a local action to
 * receivers added through the subscribe methods. It then rewrites its preference key. Readers turn
 * the id sets into repository cursors wrapped in CursorCollection.
 */
package com.briterio.performers.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.database.repository.PoiRepository
import java.util.Vector

class FavoritesDataProvider : DBDataProvider() {
    companion object {
        private const val KEY_ARTISTS = "artists"
        private const val KEY_PERFORMANCES = "performances"
        private const val KEY_POIS = "pois"

        /**
         * Actions are the class name plus a suffix, for example
         * "com.briterio.performers.model.provider.FavoritesDataProvider.artist", so they stay
         * unique within the app's local broadcasts.
         */
        val ACTION_ARTISTS = FavoritesDataProvider::class.java.name + ".artist"
        val ACTION_PERFORMANCES = FavoritesDataProvider::class.java.name + ".performance"
        val ACTION_POIS = FavoritesDataProvider::class.java.name + ".poi"

        val INTENT_FILTER_ARTISTS = IntentFilter(ACTION_ARTISTS)
        val INTENT_FILTER_PERFORMANCES = IntentFilter(ACTION_PERFORMANCES)
        val INTENT_FILTER_POIS = IntentFilter(ACTION_POIS)
    }

    /**
     * Set in onCreate; setBookmarkedPerformance relies on it to add or remove reminders.
     */
    lateinit var reminderDataProvider: ReminderDataProvider

    /**
     * These three sets are lateinit and filled by loadFavorites, so any access before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var favoriteArtistIds: MutableSet<String>
        private set
    lateinit var bookmarkedPerformanceIds: MutableSet<String>
        private set
    lateinit var bookmarkedPoiIds: MutableSet<String>
        private set

    /**
     * Each access calls getRepository again; nothing is cached in a field.
     */
    private val artistRepository: ArtistRepository
        get() = getRepository(Artist::class.java) as ArtistRepository

    private val performanceRepository: PerformanceRepository
        get() = getRepository(Performance::class.java) as PerformanceRepository

    private val poiRepository: PoiRepository
        get() = getRepository(Poi::class.java) as PoiRepository

    fun getBookmarkedPerformances(): CursorCollection<Performance> {
        // The whole id set is spread into vararg string ids, so an empty set passes zero ids to
        // the query.
        val cursor = performanceRepository.cursorFindPerformancesById(*this.bookmarkedPerformanceIds.toTypedArray())

        return CursorCollection(performanceRepository, cursor)
    }

    fun getBookmarkedPois(): CursorCollection<Poi> {
        val cursor = poiRepository.cursorFindAvailableBy(*this.bookmarkedPoiIds.toTypedArray())

        return CursorCollection(poiRepository, cursor)
    }

    val favoriteArtists: CursorCollection<Artist>
        get() {
            // Runs a new query on every access, so each read reflects the current
            // favoriteArtistIds.
            val cursor = artistRepository.cursorFindByArtistId(*this.favoriteArtistIds.toTypedArray())

            return CursorCollection(artistRepository, cursor)
        }

    val favoriteArtistsTracks: List<MusicTrack>
        get() {
            // Reads the favoriteArtists getter once, so the loops below share this one
            // cursor-backed collection.
            val artists = favoriteArtists

            if (artists.size == 0) {
                return emptyList()
            }

            val gson = Api.gson
            val trackList = Vector<MusicTrack>()

            for (artist in artists) {
                // Tracks are filled only after deserialise(gson), so artists read straight from
                // the cursor have no usable tracks list yet.
                artist.deserialise(gson)
                if (artist.tracks != null) {
                    trackList.addAll(artist.tracks!!)
                }
            }

            for (track in trackList) {
                // Every collected track has artist_spotify_id cleared before the list is returned.
                track.artist_spotify_id = null
            }

            // shuffled returns a new list in random order, so two reads of this property give
            // different orders.
            return trackList.shuffled()
        }

    public override fun onCreate(context: Context) {
        // super.onCreate must come first, because loadFavorites and getPrefs read context.
        super.onCreate(context)

        loadFavorites()

        reminderDataProvider =
            DataProviders.from(context).get(ReminderDataProvider::class.java) as ReminderDataProvider

        // These reads call getRepository for each entity type; their results are discarded.
        artistRepository
        poiRepository
        performanceRepository
    }

    fun loadFavorites() {
        // A missing key yields an empty HashSet, so later add/remove calls always have a set to
        // work on.
        favoriteArtistIds =
            getPrefs(Api.childEdition(context)).getStringSet(KEY_ARTISTS, null)
                ?: HashSet()

        bookmarkedPerformanceIds =
            getPrefs(Api.childEdition(context)).getStringSet(KEY_PERFORMANCES, null)
                ?: HashSet()

        bookmarkedPoiIds =
            getPrefs(Api.childEdition(context)).getStringSet(KEY_POIS, null)
                ?: HashSet()
    }

    /**
     * Ids are stored as decimal strings, so id 42 is looked up as "42".
     */
    fun isBookmarkedPerformance(id: Int): Boolean =
        bookmarkedPerformanceIds.contains(id.toString())

    fun isBookmarkedPoi(id: Int): Boolean = bookmarkedPoiIds.contains(id.toString())

    fun setBookmarkedPerformance(id: Int, isBookmarked: Boolean): Boolean {
        if (isBookmarked) {
            bookmarkedPerformanceIds.add(id.toString())
        } else {
            bookmarkedPerformanceIds.remove(id.toString())
        }

        // The in-memory set is already changed when this broadcast goes out, so receivers that
        // call isBookmarkedPerformance see the new state.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_PERFORMANCES))

        // Save to prefs
        getPrefs(Api.childEdition(context)).edit().remove(KEY_PERFORMANCES).apply()
        // The key is removed in one edit and the set written in a second; both are applied in the
        // order they were submitted.
        getPrefs(Api.childEdition(context))
            .edit()
            .putStringSet(KEY_PERFORMANCES, bookmarkedPerformanceIds)
            .apply()

        // Create or delete reminders
        if (isBookmarked) {
            // Reminders follow the bookmark state: they are created when bookmarking and removed
            // when unbookmarking, for every call, including repeated ones.
            reminderDataProvider.createReminders(id)
        } else {
            reminderDataProvider.removeReminders(id)
        }

        return isBookmarked
    }

    fun isFavoritedArtist(id: Int): Boolean = favoriteArtistIds.contains(id.toString())

    fun setFavoritedArtist(
        id: Int,
        isFavorited: Boolean,
        childEdition: String? = Api.childEdition(this.context),
    ): Boolean {
        if (isFavorited) {
            favoriteArtistIds.add(id.toString())
        } else {
            favoriteArtistIds.remove(id.toString())
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_ARTISTS))

        // Save to prefs
        getPrefs(Api.childEdition(this.context)).edit().remove(KEY_ARTISTS).apply()
        getPrefs(Api.childEdition(this.context))
            .edit()
            .putStringSet(KEY_ARTISTS, favoriteArtistIds)
            .apply()

        // Bookmark each of the artist's performances, unless one is already bookmarked
        if (isFavorited) {
            // Example: artist 7 has performances 10 and 11. If 11 is already bookmarked, nothing
            // is added. Otherwise both are bookmarked, and each call broadcasts, saves and creates
            // reminders.
            val cursor = performanceRepository.cursorFindPerformancesByArtistId(id.toString())
            val performances = performanceRepository.getObjectListFromCursor(cursor!!)

            val anyBookmarked =
                performances.any { performance -> bookmarkedPerformanceIds.contains(performance.id.toString()) }

            // Unfavoriting an artist leaves that artist's performance bookmarks unchanged.
            if (!anyBookmarked) {
                for (performance in performances) {
                    setBookmarkedPerformance(performance.id.toInt(), true)
                }
            }
        }

        return isFavorited
    }

    fun getFavoriteArtistsForEdition(childEdition: String): List<Artist> {
        // Reads the stored set straight from the given edition's preferences, not from the
        // in-memory sets, which belong to the current edition.
        val favoriteIds = getPrefs(childEdition).getStringSet(KEY_ARTISTS, null) ?: emptySet()

        // Opens the database for the requested edition with the app's current locale, separate
        // from this provider's own repositories.
        val repository =
            DatabaseStorage.getDatabase(
                context,
                childEdition,
                CoreApp.from(context).currentLocale,
            )
                .getRepository(Artist::class.java) as ArtistRepository

        // A null cursor gives an empty list instead of failing.
        return repository.cursorFindByArtistId(*favoriteIds.toTypedArray())?.let {
            repository.getObjectListFromCursor(it)
        } ?: emptyList()
    }

    /**
     * Writes to the same bookmarkedPoiIds set that isBookmarkedPoi and getBookmarkedPois read.
     */
    fun setFavoritedPoi(id: Int, value: Boolean): Boolean {
        if (value) {
            bookmarkedPoiIds.add(id.toString())
        } else {
            bookmarkedPoiIds.remove(id.toString())
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_POIS))

        // Save to prefs
        getPrefs(Api.childEdition(context)).edit().remove(KEY_POIS).apply()
        getPrefs(Api.childEdition(context)).edit().putStringSet(KEY_POIS, bookmarkedPoiIds).apply()

        return value
    }

    fun getFavoritePerformancesForEdition(edition: String?): Set<String> =
        getPrefs(edition).getStringSet(KEY_PERFORMANCES, HashSet())!!

    fun clearFavorites() {
        // Only performance bookmarks are cleared. Artists and POIs stay, no broadcast is sent and
        // no reminders are removed.
        bookmarkedPerformanceIds.clear()
        getPrefs(Api.childEdition(context)).edit().remove(KEY_PERFORMANCES).apply()
    }

    private fun getPrefs(edition: String?): SharedPreferences {
        // One file per edition, for example "allfavorites-uk" for edition "uk"; a null edition
        // gives "allfavorites-null".
        return this.context.getSharedPreferences("allfavorites-$edition", Context.MODE_PRIVATE)
    }

    fun subscribeOnArtists(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER_ARTISTS)
    }

    fun subscribeOnPerformances(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, INTENT_FILTER_PERFORMANCES)
    }

    fun subscribeOnPois(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER_POIS)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        // Unregistering removes the receiver from every filter it was added with, so one call
        // covers all three subscriptions.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
