/*
 * Binds an album search result into the shared result row. The type subtitle is set once at
 * construction, while each bind call fills the title, loads a 48 dp cover or the radio menu icon,
 * and installs a click that opens the album with search tracking. Instances come from the from
 * factory.
 */
package com.briterio.search.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import com.briterio.albums.model.entity.Album
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.squareup.picasso.Picasso

class AlbumViewHolder(itemView: View) : ResultViewHolder(itemView) {
  init {
    subtitle.setText(R.string.search_item_type_album)
  }

  fun bind(album: Album) {
    title.setText(album.name)

    val coverUrl = album.image?.getUrl(ScreenUtils.dp2px(icon.context, 48f).toInt())
    // Cancels any load still pending from an earlier item in this recycled row, so a late image
    // cannot land on this album.
    Picasso.get().cancelRequest(icon)
    when (coverUrl) {
      null -> Picasso.get().load(R.drawable.ico_menu_radio).into(icon)
      else -> Picasso.get().load(coverUrl)
        .placeholder(R.drawable.ico_menu_radio)
        .error(R.drawable.ico_menu_radio)
        .into(icon)
    }

    itemView.setOnClickListener {
      CoreApp.from(it.context)
        .open(it.context, CoreApp.from(it.context).uriBuilder
          .setPath("albums/${album.id}")
          .setParam("tracking", "search")
          .build())
    }
  }

  companion object {
    fun from(context: Context, parentView: ViewGroup) =
      AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.search_li_result, parentView, false))
  }
}
