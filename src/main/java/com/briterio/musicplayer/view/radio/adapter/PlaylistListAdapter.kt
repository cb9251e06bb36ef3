/*
 * Adapts a list of playlists, optionally led by one personal playlist row. Both row types inflate
 * the same item view, and the view type only picks which bind method runs. For example, 3 items
 * with includeMySongs true give 4 rows: position 0 is the personal row, and positions 1 to 3 show
 * items 0 to 2.
 */
package com.briterio.musicplayer.view.radio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.musicplayer.R
import com.briterio.musicplayer.view.widgets.MusicRadioPlaylistListItem

class PlaylistListAdapter(
    private val items: List<MusicPlaylist>,
    private val includeMySongs: Boolean
) : RecyclerView.Adapter<PlaylistListAdapter.ViewHolder>() {
    companion object {
        private const val TYPE_PERSONAL_PLAYLIST = 1
        private const val TYPE_PLAYLIST = 2
    }

    class ViewHolder(val listItem: MusicRadioPlaylistListItem) :
        RecyclerView.ViewHolder(listItem)

    // The personal playlist row, when shown, takes position 0 and shifts the playlists by one
    private val mySongsOffset = if (includeMySongs) 1 else 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // viewType is ignored because both types share this layout, and the cast requires the
        // layout's root to be a MusicRadioPlaylistListItem.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.music_radio_playlist_li_item, parent, false) as MusicRadioPlaylistListItem

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_PERSONAL_PLAYLIST -> holder.listItem.bindPersonalPlaylist()
            // Removes the personal row's offset, so with it shown, position 1 reads items[0].
            TYPE_PLAYLIST -> holder.listItem.bind(items[position - mySongsOffset])
        }
    }

    override fun getItemViewType(position: Int) =
        if (position == 0 && includeMySongs) TYPE_PERSONAL_PLAYLIST else TYPE_PLAYLIST

    override fun getItemCount(): Int {
        // An empty list with includeMySongs true still yields one row, the personal playlist.
        return items.size + mySongsOffset
    }
}
