/*
 * Keeps a local database cache of music playlists, their tracks and their tag links, and answers
 * read queries against that cache. `sync` pages through the playlists endpoint and collects unique
 * playlists. When it completes, it wipes the cached playlists, tracks and playlist tag links,
 * writes back the published ones and sends a local broadcast on `ACTION`. Receivers added through
 * `subscribe` hear that broadcast. `onCreate` must run before the other methods, since it creates
 * `playlistService`, and the repository properties look up their repository again on every access.
 */
package com.briterio.playlist.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.playlist.model.api.ApiPlaylist
import com.briterio.playlist.model.api.PlaylistService
import com.briterio.playlist.model.repository.MusicPlaylistRepository
import com.briterio.playlist.model.repository.MusicTrackRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository
import retrofit2.Call
import java.util.Calendar

class PlaylistDataProvider : DBDataProvider() {

    /**
     * Assigned in `onCreate`; calling `sync` earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var playlistService: PlaylistService

    /**
     * Each read calls `getRepository` and casts the result, so a repository of another type throws
     * `ClassCastException` here.
     */
    private val playlistsRepository: MusicPlaylistRepository
        get() = getRepository(MusicPlaylist::class.java) as MusicPlaylistRepository

    private val tracksRepository: MusicTrackRepository
        get() = getRepository(MusicTrack::class.java) as MusicTrackRepository

    private val tagRepo: BaseRepository<Tag>
        get() = getRepository(Tag::class.java)

    private val tagLinkRepo: EntityTagLinkRepository
        get() = getRepository(EntityTagLink::class.java) as EntityTagLinkRepository

    companion object {
        /**
         * The class's fully qualified name serves as both the broadcast action sent by `sync` and
         * the action matched by `INTENT_FILTER`.
         */
        val ACTION: String = PlaylistDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)

        playlistService = Api.get(context).create(PlaylistService::class.java)

        // Resolve the repositories up front
        run {

            // Reading each property once forces the lookups and casts, so a wrong repository type
            // fails during `onCreate` rather than on first use.
            playlistsRepository
            tracksRepository
            tagRepo
            tagLinkRepo
        }
    }

    /**
     * Both arguments are passed to the repository unchanged; a null cursor or a null list from it
     * yields an empty list, never null.
     */
    fun getDisplayablePlaylists(tagsFilter: String?, filterMode: String?): List<MusicPlaylist> {
        val cursor = playlistsRepository.cursorPublishedAndDisplayable(tagsFilter, filterMode)
        val list = if (cursor != null) playlistsRepository.getObjectListFromCursor(cursor) else null
        return list ?: emptyList()
    }

    /**
     * @return the featured playlist, or null if there is none
     */
    fun getFeaturedPlaylist(): MusicPlaylist? {
        // The featured flag is matched as the string "1"; when several rows match, `first` picks
        // one of them.
        return playlistsRepository.select()
            .where(EqualsFilter("featured", "1"))
            .first() as MusicPlaylist?
    }

    /**
     * Runs a fresh query on every read and is false when there is no featured playlist.
     */
    val isFeaturedPlaylistStream: Boolean
        get() {
            val featuredPlaylist = getFeaturedPlaylist()
            return featuredPlaylist?.streamingService == "stream"
        }

    /**
     * @return playlists matching the query
     */
    fun searchPlaylist(query: String): CursorCollection<MusicPlaylist> {
        // The collection reads from the search cursor instead of loading all matches into a list.
        return CursorCollection(
            playlistsRepository as BaseRepository<MusicPlaylist>,
            playlistsRepository.cursorSearch(query)
        )
    }

    fun searchPlaylistById(playlistId: String): MusicPlaylist? {
        // The special id "personal_playlist" builds a playlist in memory from the favorite
        // artists' tracks; it is never stored in the database.
        if (playlistId == "personal_playlist") {
            val favoriteArtistsTracks =
                with(DataProviders.from(context)) {
                    get(FavoritesDataProvider::class.java)
                }.favoriteArtistsTracks
            val playlist = MusicPlaylist().apply {
                internalPlaylistId = playlistId
                // The streaming service comes from the first track, so it is null when there are
                // no favorites.
                streamingService = favoriteArtistsTracks.firstOrNull()?.streaming_service
                title = context.getString(R.string.playlists_my_playlist_title)
                description = context.getString(R.string.playlists_my_playlist_body)
                tracks = favoriteArtistsTracks
                // This sets `playlistName` on the track objects returned by
                // `FavoritesDataProvider` themselves.
                favoriteArtistsTracks.forEach { it.playlistName = this.title }
            }

            return playlist
        }
        return playlistsRepository.select()
            .where(EqualsFilter("internalPlaylistId", playlistId))
            .first() as MusicPlaylist?
    }

    fun subscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * Downloads and caches the Music Playlists.
     */
    fun sync() {
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        // Exceptions thrown while building or starting the paged call are logged, and the cache is
        // left as it was.
        try {
            val playlists = ArrayList<ApiPlaylist>()
            object : PagedCall<ApiPlaylist>() {
                override fun onCall(page: Int): Call<ApiResult<ApiPlaylist>> {
                    // Page 1 is sent with a null `p`, which Retrofit leaves out of the URL; page 3
                    // sends p=3.
                    return playlistService.getPlaylists(festival, edition, childEdition, page.takeIf { it != 1 })
                }

                override fun onReceivedObject(
                    playlist: ApiPlaylist,
                    latestLocalChangeDate: Calendar?
                ): Boolean {
                    var stop = false
                    // `indexOf` relies on `ApiPlaylist` equality. If a page repeats a playlist
                    // already collected, this returns true (stop); otherwise it adds the playlist
                    // and returns false.
                    val index = playlists.indexOf(playlist)
                    if (index > -1) stop = true else playlists.add(playlist)
                    return stop
                }

                override fun onFailure(page: Int, error: Exception) {
                    super.onFailure(page, error)
                    ServiceProvider.get(CrashLoggingService::class.java)
                        .logException(error)

                    // Drops everything collected so far in this run.
                    playlists.clear()
                }

                override fun onCompleted() {
                    super.onCompleted()

                    // Replace the cached playlists, tracks and their tag links with the downloaded ones
                    tracksRepository.deleteAll()
                    playlistsRepository.deleteAll()
                    tagLinkRepo.deleteAllTagLinks("musicplaylist")

                    val (musicPlaylists, tracks) = splitToPlaylistAndTracks(playlists)
                    // After the split, the raw API list is no longer needed.
                    playlists.clear()

                    // Tracks are filtered on their own flags, so a track's playlist being
                    // unpublished does not exclude it.
                    tracks
                        .filter { it.isComplete && it.published }
                        .forEach(tracksRepository::addOrReplace)

                    musicPlaylists
                        .filter { it.published }
                        .forEach {
                            playlistsRepository.addOrReplace(it)
                            tagLinkRepo.deleteTagLinks("musicplaylist", it.id)
                            it.apiTags?.forEach { apiTag ->
                                val tag = apiTag.asDbTag()
                                tagRepo.addOrReplace(tag)

                                val link = EntityTagLink().also { link ->
                                    link.musicplaylist_id = it.id
                                    link.itemType = "musicplaylist"
                                    link.tag_id = tag.id
                                    // For example, tag 5 on playlist 12 gives
                                    // "5-musicplaylist-12", so the same tag on the same playlist
                                    // always yields the same `linkId`.
                                    link.linkId = "${link.tag_id}-${link.itemType}-${link.musicplaylist_id}"
                                }
                                tagLinkRepo.addOrReplace(link)
                            }
                        }

                    // The broadcast is sent only after all writes, so receivers that re-query see
                    // the new cache. The outer context is named explicitly because this runs
                    // inside the anonymous `PagedCall`.
                    LocalBroadcastManager.getInstance(this@PlaylistDataProvider.context)
                        .sendBroadcast(Intent(ACTION))
                }
            }
                .start(context, ApiPlaylist::class.java, "playlists")
        } catch (e: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java)
                .logException(e)
        }
    }

    /**
     * Converts each API playlist and copies playlist-level data onto its tracks, changing the API
     * track objects in place; playlists without tracks add none.
     */
    private fun splitToPlaylistAndTracks(playlists: MutableList<ApiPlaylist>): Pair<List<MusicPlaylist>, List<MusicTrack>> {
        val musicPlaylists = ArrayList<MusicPlaylist>()
        val tracks = ArrayList<MusicTrack>()
        for (playlist in playlists) {
            musicPlaylists.add(MusicPlaylist.fromPlaylist(playlist))

            playlist.tracks?.let { trs ->
                for (track in trs) {
                    // Falls back to the title when the id is null; id 42 becomes "42".
                    track.playlistId = playlist.id?.toString() ?: playlist.title
                    track.externalPlaylistId = playlist.externalPlaylistId
                    // Image URLs are chosen for the current screen width in pixels.
                    track.backgroundImage = playlist.playerBackgroundImage?.getUrl(ScreenUtils.getWidthPx(context))
                    track.playerIcoImage = playlist.playerIconImage?.getUrl(ScreenUtils.getWidthPx(context))

                    tracks.add(track)
                }
            }
        }
        return musicPlaylists to tracks
    }

    /**
     * Runs the same three deletions as the start of a completed sync but sends no broadcast.
     */
    fun deleteAll() {
        tracksRepository.deleteAll()
        playlistsRepository.deleteAll()
        tagLinkRepo.deleteAllTagLinks("musicplaylist")
    }
}
