/*
 * Supplies a radio play queue: the tracks of either the featured playlist or one chosen by id,
 * read from the playlist data provider. onCreate subscribes a receiver that reloads the queue and
 * notifies listeners on each provider broadcast, and onStop unsubscribes it, so onCreate must run
 * before anything that touches the provider. setPlaylistId switches playlists, and
 * setSelectedTrack starts playback at a track's index in the cached queue.
 */
package com.briterio.musicplayer.player.presenters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.unpackLazyList
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.playlist.model.provider.PlaylistDataProvider

class FeedMusicPlayerServicePresenter : BaseMusicPlayerServicePresenter() {

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Reloads before notifying, so observers read the fresh queue.
        override fun onReceive(context: Context, intent: Intent) {
            reloadData()
            notifyDataChanged()
        }
    }

    var _playlistId: String? = null
    private var mData: Array<MusicTrack>? = null
    private lateinit var mDataProvider: PlaylistDataProvider

    public override fun onCreate(context: Context) {
        super.onCreate(context)
        mDataProvider = DataProviders.from(context).get(PlaylistDataProvider::class.java)
        mDataProvider.subscribe(mReceiver)
    }

    override fun onStop() {
        mDataProvider.unsubscribe(mReceiver)
        super.onStop()
    }

    /**
     * A null id means the featured playlist; a missing playlist or track list leaves mData null.
     */
    fun reloadData() {
        if (_playlistId == null) {
            mData = mDataProvider.getFeaturedPlaylist()?.tracks?.unpackLazyList()?.toTypedArray()
        } else {
            mData = mDataProvider.searchPlaylistById(_playlistId!!)?.tracks?.unpackLazyList()?.toTypedArray()
        }
    }

    override fun getData(): Array<MusicTrack>? {
        if (mData == null || mData!!.isEmpty()) {
            reloadData()
        }
        return mData
    }

    override fun getDataId(): String {
        // For example, id 42 gives "radio/42", and no id gives "radio".
        return if (_playlistId != null) "radio/$_playlistId" else "radio"
    }

    override fun getStreamService(): String {
        return getCurrentPlaylist()?.streamingService ?: "default"
    }

    fun setSelectedTrack(selectedTrack: MusicTrack?) {
        var playingIndex = -1
        var index = 0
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

    fun getCurrentPlaylist() : MusicPlaylist? {
        return if (_playlistId != null) mDataProvider.searchPlaylistById(_playlistId!!) else mDataProvider.getFeaturedPlaylist()
    }

    fun setPlaylistId(playlistId: String?) {
        // The comparison uses identity (===), so an equal id held in a different String object
        // still reloads; a null current id always proceeds.
        if (_playlistId != null && _playlistId === playlistId) {
            return
        }

        _playlistId = playlistId
        // Picking the featured playlist by its id is stored as null, so it shares the "radio" data
        // id and the featured lookup.
        if (getCurrentPlaylist()?.featured == true) {
            _playlistId = null
        }

        reloadData()
        notifyDataChanged()
    }
}
