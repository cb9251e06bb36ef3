/*
 * Binds a stage search result into the shared result row. It sets a fixed subtitle, the stage
 * name, a 48 dp cover, and a click that opens the stage with search tracking.
 */
package com.briterio.search.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.performers.model.database.entity.Stage
import com.squareup.picasso.Picasso

class StageViewHolder(itemView: View) : ResultViewHolder(itemView) {
  init {
    subtitle.setText(R.string.search_item_type_stage)
  }

  fun bind(stage: Stage) {
    title.setText(stage.name)

    val coverUrl = stage.image?.getUrl(ScreenUtils.dp2px(icon.context, 48f).toInt())
    // Cancels before either branch, so a load started for an earlier item in this recycled row
    // cannot replace the new image.
    Picasso.get().cancelRequest(icon)
    when (coverUrl) {
      // The empty-stage drawable serves as the no-image fallback, the placeholder and the error
      // image alike.
      null -> Picasso.get().load(R.drawable.img_empty_stage).into(icon)
      else -> Picasso.get().load(coverUrl)
        .placeholder(R.drawable.img_empty_stage)
        .error(R.drawable.img_empty_stage)
        .into(icon)
    }

    itemView.setOnClickListener {
      CoreApp.from(it.context)
        .open(it.context, CoreApp.from(it.context).uriBuilder
          .setPath("stages/${stage.id}")
          .setParam("tracking", "search")
          .build())
    }
  }

  companion object {
    /**
     * Inflates without attaching to the parent, leaving the RecyclerView to add the row; the
     * parent is still passed so its layout parameters apply.
     */
    fun from(context: Context, parentView: ViewGroup) =
      StageViewHolder(LayoutInflater.from(context).inflate(R.layout.search_li_result, parentView, false))
  }
}
