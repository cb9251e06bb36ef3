package com.briterio.musicplayer.view.radio

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.musicplayer.view.radio.adapter.PlaylistListAdapter

/**
 * The vertical list of playlists, with the personal playlist first when asked.
 */
class PlaylistListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun setData(playlists: List<MusicPlaylist>, includeMySongs: Boolean) {
        adapter = PlaylistListAdapter(playlists, includeMySongs)
    }
}
