/*
 * Builds a shuffled play queue from the tracks of all favorite artists and starts playback when a
 * track from that queue is picked. getData loads the queue lazily and rebuilds it whenever it is
 * null or empty. setSelectedTrack finds the picked track in the cached queue and sends its index,
 * with the queue, to the player commands.
 */
package com.briterio.musicplayer.player.presenters

import com.briterio.base.model.api.Api
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.performers.model.provider.FavoritesDataProvider
import java.util.Vector

class FavoritesMusicPlayerServicePresenter : BaseMusicPlayerServicePresenter() {

    private var mData: Array<MusicTrack>? = null

    fun reloadData() {
        val favoriteArtists = DataProviders.from(context).get(FavoritesDataProvider::class.java).favoriteArtists

        // With no favorites the queue becomes an empty array, so the next getData call reloads it
        // again.
        if (favoriteArtists.size != 0) {
            val gson = Api.getGson()
            val tracks = Vector<MusicTrack>()

            for (artist in favoriteArtists) {
                artist.deserialise(gson)

                if (artist.tracks != null) {
                    tracks.addAll(artist.tracks!!)
                }
            }

            for (track in tracks) {
                track.artist_spotify_id = null
            }

            // Shuffled once per reload, so the order stays fixed until the queue is rebuilt.
            tracks.shuffle()
            mData = tracks.toTypedArray()

        } else {
            mData = arrayOf()
        }

        favoriteArtists.close()
    }

    override fun getData(): Array<MusicTrack>? {
        mData?.let {
            if (it.isEmpty()) {
                reloadData()
            }
        } ?: run {
            reloadData()
        }
        return mData
    }

    override fun getDataId(): String {
        return "favorites"
    }

    override fun getStreamService(): String {
        return "spotify"
    }

    fun setSelectedTrack(selectedTrack: MusicTrack) {
        var playingIndex = -1
        var index = 0
        // Linear search by equality over the cached queue, which must already be loaded because it
        // is read with !! before getData runs. A track not in the queue leaves playingIndex at -1,
        // and nothing is played.
        while (index < mData!!.size && playingIndex == -1) {
            if (mData!![index] == selectedTrack) {
                playingIndex = index
            }
            index++
        }

        if (playingIndex == -1) {
            return
        }

        MusicPlayerCommands.play(context, getData(), dataId, playingIndex, streamService)
    }
}
