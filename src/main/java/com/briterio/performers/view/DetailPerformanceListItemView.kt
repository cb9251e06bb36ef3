/*
 * Renders one Performance as a list row: stage name with an optional map button, the performance
 * name, a date line, and a bookmark button bound to the same model. The binding is created in
 * onFinishInflate, so bind works only after inflation. The date line joins a formatted day, taken
 * from the performance or its edition date, with timing info. The day formatter is built lazily on
 * first use, fixing the locale for the view's lifetime.
 */
package com.briterio.performers.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.databinding.PerformersViewLiPerformanceBinding
import com.briterio.performers.model.database.entity.Performance

class DetailPerformanceListItemView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    IBindableView<Performance> {

  /**
   * Created on the first format call, so the locale is read then and not at construction.
   */
  private val dateFormat by lazy(DateFormatInitializer(context))

  private lateinit var binding: PerformersViewLiPerformanceBinding

  override fun onFinishInflate() {
    super.onFinishInflate()

    binding = PerformersViewLiPerformanceBinding.bind(this)
  }

  override fun bind(model: Performance) {

    val artist = model.artist?.get()

    val date = DataProviders.from(context).get(EditionDataProvider::class.java).findEditionDate(model.date_id)

    var place: String? = null

    // Every branch sets the button's visibility explicitly, so rebinding never keeps a previous
    // model's state. The button appears only for a stage whose poi exists and is published.
    if(model.stage?.get() != null) {
      val stage = model.stage!!.get()
      place = stage.name
      val poi = stage.poi?.get()
      if (poi != null && poi.published) {
        binding.btnOpenStage.visibility = View.VISIBLE
        binding.btnOpenStage.onClick {
          val app = CoreApp.from(context)
          // Opens the app URI with path interactivemap/<map_id>/poi/<poi id>, built from the app's
          // uriBuilder.
          app.open(context, app.uriBuilder.setPath("interactivemap/${poi.map_id}/poi/${poi.id}").build())
        }
      } else {
        binding.btnOpenStage.visibility = View.GONE
      }
    } else {
      binding.btnOpenStage.visibility = View.GONE
    }

    // Timing info needs distinct start and end values and a known edition date, whose time zone is
    // used for formatting.
    val timingInfo = if (!TextUtils.equals(model.start_time, model.end_time) && date != null) {
      model.getFormattedTimingInfo(context, date.time_zone)
    } else {
      null
    }

    // Falls back to the edition's start date when the performance has no distinct start and end time
    val time = when {
      date != null -> {
        when {
          model.start_time.isNullOrEmpty() -> date.start_date
          model.end_time.isNullOrEmpty() || model.start_time == model.end_time -> date.start_date
          else -> model.start_time
        }.let {
          try {
            // Any parse failure, including a null chosen string hitting the !!, falls back to the
            // edition date's name.
            dateFormat.format(ISO8601Date.ISO8601.toCalendar(it!!).time)
          }
          catch (e: Exception) {
            e.printStackTrace()
            date.name
          }
        }
      }
      else -> null
    }

    context.javaClass.name

    binding.apply {
      // The artist name serves as the analytics tracking action for this row's bookmark clicks.
      favoriteButton.setTrackingInfo(artist?.name)
      favoriteButton.setType(BookmarkPerformanceButton.Type.List)
      favoriteButton.bind(model)

      txtStage.text = place
      txtName.text = model.name?.trim()
      txtName.setVisibility(if (model.name.isNullOrEmpty()) View.GONE else View.VISIBLE)
      // Joining and trimming avoids stray spaces. For example, a null time with timingInfo "x"
      // gives " x", which trims to "x".
      txtDate.text = "${time ?: ""} ${timingInfo ?: ""}".trim()
      // The line is hidden only when both parts are null or empty.
      txtDate.setVisibility(if (time.isNullOrEmpty() && timingInfo.isNullOrEmpty()) View.GONE else View.VISIBLE)
    }
  }
}
