/*
 * Base holder that looks up the icon, title and subtitle views of the search result row, plus the
 * default image width.
 */
package com.briterio.search.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import com.briterio.base.R

open class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  /**
   * These are initialised in the superclass constructor, so subclass init blocks can already use
   * these views and this width.
   */
  protected var icon: ImageView = itemView.findViewById(R.id.img_icon)
  protected var title: TextView = itemView.findViewById(R.id.txt_title)
  protected var subtitle: TextView = itemView.findViewById(R.id.txt_subtitle)

  protected var imgWidth: Int = ScreenUtils.dp2px(itemView.context, 64f).toInt()
}
