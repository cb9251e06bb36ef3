/*
 * Binds a point of interest into the shared result row. The icon takes its background colour from
 * the category. Its picture comes from the first source present: the POI's own list icon, then the
 * category's list icon, then a bundled drawable named after the category's fixed id, or else
 * nothing.
 */
package com.briterio.search.viewholder

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.media.graphics.ResourceUtils
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.pois.model.database.entity.Poi
import com.squareup.picasso.Picasso

class PoiViewHolder(itemView: View) : ResultViewHolder(itemView) {
  init {
    subtitle.setText(R.string.search_item_type_poi)
  }

  fun bind(poi: Poi) {
    title.setText(poi.name)

    // The category reference itself must be non-null or !! throws; only the value it yields may be
    // null. A non-empty color must be a string that Color.parseColor accepts.
    val category = poi.category!!.get()
    if (category != null) {
      if (TextUtils.isEmpty(category.color)) {
        icon.setBackgroundColor(Color.TRANSPARENT)
      } else {
        icon.setBackgroundColor(Color.parseColor(category.color))
      }
    } else {
      icon.setBackgroundColor(Color.TRANSPARENT)
    }

    Picasso.get().cancelRequest(icon)
    if (poi.list_icon_image != null && poi.list_icon_image?.size != 0) {
      Picasso.get().load(poi.list_icon_image?.getUrl(imgWidth))
        .into(icon)
    } else if (category?.listIconImage?.isNullOrEmpty() == false) {
      Picasso.get().load(category?.listIconImage?.getUrl(imgWidth))
        .into(icon)
    } else if (category != null) {
      // For fixed_id 12 this looks up img_thumbs_poi_12_big. A result of 0 is treated as no such
      // drawable and clears the icon.
      val fallback = ResourceUtils.getDrawableId(itemView.context, "img_thumbs_poi_${category.fixed_id}_big")
      if (fallback == 0) {
        icon.setImageDrawable(null)
      } else {
        icon.setImageResource(fallback)
      }
    } else {
      icon.setImageDrawable(null)
    }

    itemView.setOnClickListener {
      CoreApp.from(it.context).open(it.context, CoreApp.from(it.context).uriBuilder
        .setPath("dynamicmap/${poi.map_id}/poi/${poi.id}")
        .build(), null)
    }
  }

  companion object {
    fun from(context: Context, parentView: ViewGroup) =
      PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.search_li_result, parentView, false))
  }
}
