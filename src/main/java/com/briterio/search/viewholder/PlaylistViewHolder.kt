/*
 * Binds a music playlist search result into the shared result row. The subtitle is fixed at
 * construction, then each bind call sets the title, a cover or the radio menu icon, and a click
 * that opens the playlist by id.
 */
package com.briterio.search.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.model.MusicPlaylist
import com.squareup.picasso.Picasso

class PlaylistViewHolder(itemView: View) : ResultViewHolder(itemView) {
  init {
    subtitle.setText(R.string.search_item_type_playlist)
  }

  fun bind(playlist: MusicPlaylist) {
    title.setText(playlist.title)

    // Sizes the request at 48 dp from the item view's context. A missing image or URL falls back
    // to the radio icon without a network load.
    val coverUrl = playlist.image?.getUrl(ScreenUtils.dp2px(itemView.context, 48f).toInt())
    if (coverUrl == null) {
      Picasso.get().load(R.drawable.ico_menu_radio)
        .into(icon)
    } else {
      Picasso.get().cancelRequest(icon)
      Picasso.get().load(coverUrl)
        .placeholder(R.drawable.ico_menu_radio)
        .error(R.drawable.ico_menu_radio)
        .into(icon)
    }

    // The listener is replaced on each bind, so the lambda captures the playlist now shown rather
    // than an item this row held earlier.
    itemView.setOnClickListener {
      CoreApp.from(it.context)
        .open(it.context, CoreApp.from(it.context).uriBuilder
          .setPath("playlists/${playlist.id}")
          .setParam("tracking", "search")
          .build())
    }
  }

  companion object {
    fun from(context: Context, parentView: ViewGroup) =
      PlaylistViewHolder(LayoutInflater.from(context).inflate(R.layout.search_li_result, parentView, false))
  }
}
