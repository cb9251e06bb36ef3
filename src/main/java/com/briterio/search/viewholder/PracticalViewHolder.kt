/*
 * Binds a practical page search result, showing its title, a fixed bundled thumbnail and a click
 * that opens the page by id.
 */
package com.briterio.search.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.practical.model.entity.Practical

class PracticalViewHolder(itemView: View) : ResultViewHolder(itemView) {
  init {
    subtitle.setText(R.string.search_item_type_page)
  }


  /**
   * The parameter is backquoted because object is a Kotlin keyword. No image is loaded here, so no
   * Picasso request needs cancelling.
   */
  fun bind(`object`: Practical) {
    title.setText(`object`.title)

    icon.setImageResource(R.drawable.img_thumbs_practical_small)

    itemView.setOnClickListener {
      CoreApp.from(it.context).open(it.context, CoreApp.from(it.context).uriBuilder
        .setPath("practical/" + `object`.id)
        .build(), null)
    }
  }

  companion object {
    fun from(context: Context, parentView: ViewGroup) =
      PracticalViewHolder(LayoutInflater.from(context).inflate(R.layout.search_li_result, parentView, false))
  }
}
