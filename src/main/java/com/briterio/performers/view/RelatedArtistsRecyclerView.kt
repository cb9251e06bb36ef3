/*
 * bind turns ids into row data by looking each one up in ArtistDataProvider. The same artists list
 * backs both the adapter and the click handler, so a row's position indexes straight into it.
 */
package com.briterio.performers.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.R
import com.briterio.performers.model.provider.ArtistDataProvider

/**
 * The related artists of an artist page, those of the given ids that are stored; a tap opens that artist's page.
 * Hides itself when none is stored.
 */
class RelatedArtistsRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), BindableRecycleViewAdapter.ItemClickListener {

  private val artists = ArrayListObservable<ArtistViewArtistData>(emptyList())

  init {
    layoutManager = LinearLayoutManager(context)
    isNestedScrollingEnabled = false
    adapter = BindableRecycleViewAdapter(context, R.layout.performers_view_stagedetail_artist, artists).also { it.setItemClickListener(this) }
  }

  fun bind(relatedArtistIds: List<String>?) {
    val provider = DataProviders.from(context).get(ArtistDataProvider::class.java)
    artists.clear()
    // Ids the provider cannot find are skipped, and a null id list adds nothing. For ids "a" and
    // "b" with only "b" stored, one row is shown.
    relatedArtistIds?.mapNotNullTo(artists) { id -> provider.find(id)?.let { ArtistViewArtistData(it) } }
    adapter?.notifyDataSetChanged()
    visibility = if (artists.isEmpty()) View.GONE else View.VISIBLE
  }

  override fun onItemClicked(itemView: Any, position: Int) {
    val app = CoreApp.from(context)
    // This uses the same artists/ path that the reminder notification links to, handed to
    // CoreApp.open rather than started directly.
    app.open(context, app.uriBuilder.setPath("artists/${artists[position].artist.id}").build())
  }
}
