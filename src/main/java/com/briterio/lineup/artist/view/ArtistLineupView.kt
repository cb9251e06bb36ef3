/*
 * Turns a CursorCollection of artists into a bindable adapter over row data. It picks a two-column
 * grid or a vertical list manager to match the chosen ListType, whose layoutId is the row layout.
 * The artists are read out once into a list. Binding then uses that list, by position, for the
 * favourite button and for the tap that opens the artist through the app's URI builder.
 */
package com.briterio.lineup.artist.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.CoreApp
import com.briterio.lineup.R
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.view.ArtistViewArtistData
import com.briterio.performers.view.ArtistViewData
import com.briterio.performers.view.FavoriteArtistButton

/**
 * The artists A–Z, as a grid of photos or as a list; each row has a favourite button and a tap
 * opens the artist's page.
 */
class ArtistLineupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /**
     * Each type carries the row layout that the adapter inflates.
     */
    enum class ListType(val layoutId: Int) {
        Grid(R.layout.lineup_view_artist_grid),
        List(R.layout.lineup_view_artist_list);

        companion object {
            /** The type named by a link's fragment ("list", "grid"), or null for any other value. */
            fun from(value: String): ListType? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }

    fun setCollection(collection: CursorCollection<Artist>, listType: ListType) {
        // Reads every item up front and drops null ones: with 5 items where item 2 is null,
        // positions 0 to 3 map to items 0, 1, 3 and 4.
        val artists = (0 until collection.size()).mapNotNull { collection.getItem(it) }
        layoutManager = if (listType == ListType.Grid) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        // Built from the same list as artists, so one adapter position indexes both alike.
        val data = ArrayListObservable<ArtistViewData>(artists.map { ArtistViewArtistData(it) })
        adapter = object : BindableRecycleViewAdapter<ArtistViewData>(context, listType.layoutId, data) {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val artist = artists[position]
                holder.itemView.findViewById<FavoriteArtistButton>(R.id.btnFavoriteArtist)
                    .bind(artist, listType == ListType.List)
                // Set on every bind because a recycled holder would otherwise keep the listener,
                // and so the artist, of the row it showed before.
                holder.itemView.setOnClickListener {
                    val app = CoreApp.from(context)
                    // Opens the path artists/<id> with keep_current_menu_selection=true through
                    // the app's open method.
                    app.open(context, app.uriBuilder.setPath("artists/" + artist.id)
                        .setParam("keep_current_menu_selection", "true")
                        .build(), null)
                }
            }
        }
    }
}
