/*
 * Binds an artist search result into the shared result row. The type subtitle is set once, and
 * each bind call sets the name, a thumbnail and a click that opens the artist with search
 * tracking.
 */
package com.briterio.search.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.performers.model.database.entity.Artist
import com.squareup.picasso.Picasso

class ArtistViewHolder(itemView: View) : ResultViewHolder(itemView) {
  init {
    subtitle.setText(R.string.search_item_type_artist)
  }

  fun bind(artist: Artist) {
    title.text = artist.name

    // Requests the image at the base class's 64 dp width, not the 48 dp used for albums. With no
    // image URL, the bundled artist thumbnail is loaded with no network request.
    val imageUrl = artist.image?.getUrl(imgWidth)
    if (imageUrl != null) {
      Picasso.get().cancelRequest(icon)
      Picasso.get().load(imageUrl)
        .placeholder(R.drawable.img_thumbs_artist_big)
        .error(R.drawable.img_thumbs_artist_big)
        .into(icon)
    } else {
      Picasso.get().load(R.drawable.img_thumbs_artist_big)
        .into(icon)
    }

    itemView.setOnClickListener {
      CoreApp.from(it.context)
        .open(it.context, CoreApp.from(it.context).uriBuilder
          .setPath("artists/${artist.id}")
          .setParam("tracking", "search")
          .build())
    }
  }

  companion object {
    fun from(context: Context, parentView: ViewGroup) =
      ArtistViewHolder(LayoutInflater.from(context).inflate(R.layout.search_li_result, parentView, false))
  }
}
