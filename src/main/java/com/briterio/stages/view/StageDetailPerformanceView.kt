/*
 * Binds a Performance into a list row that shows the artist image, a display name, a date-and-time
 * line, a bookmark button and a now/next tag, and opens the artist's page on tap. Each bind reads
 * the edition date and the current edition from the EditionDataProvider. The date formatter is
 * built lazily from the app locale. The layout binding is created in onFinishInflate, so bind must
 * run after inflation.
 */
package com.briterio.stages.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.view.BookmarkPerformanceButton
import com.briterio.stages.R
import com.briterio.stages.databinding.StagesViewLiPerformanceBinding
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale

class StageDetailPerformanceView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs),
    IBindableView<Performance> {

    private lateinit var binding: StagesViewLiPerformanceBinding
    /**
     * Built on first use from the app's current locale string; a locale starting with "de" gets a
     * period after the day number, German style.
     */
    private val dateFormat: SimpleDateFormat by lazy {
        val locale = CoreApp.from(context).currentLocale
        val dateFormat =
            if (locale.startsWith("de"))
                "EEE, d. MMM yyyy"
            else
                "EEE, d MMM yyyy"
        SimpleDateFormat(dateFormat, Locale(locale))
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = StagesViewLiPerformanceBinding.bind(this)
    }

    override fun bind(model: Performance) {
        val artist = model.artist?.get()

        val editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)
        // When no date matches date_id, the timing text and the date text both become null, so the
        // date line is hidden.
        val editionDate = editionDataProvider.findEditionDate(model.date_id)

        // Show the artist image.
        val imageUrl = artist?.image?.getUrl(ScreenUtils.dp2px(context, 48f).toInt())

        if (imageUrl != null) {
            binding.imgArtist.visibility = View.VISIBLE
            Picasso.get()
                .load(imageUrl)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.img_thumbs_artist_small)
                .into(binding.imgArtist)
        } else {
            binding.imgArtist.visibility = View.GONE
        }

        // Timing is left out when start and end times are equal (including both null) or no
        // edition date is known; otherwise it is formatted in the edition's time zone.
        val formattedTimingInfo =
            if(TextUtils.equals(model.start_time, model.end_time) || null == editionDate)
                null
            else
                model.getFormattedTimingInfo(context, editionDate.time_zone)

        val formattedDate =
            if (editionDate != null) {
                // Uses the edition date's start when the performance has no usable range, that is
                // when either time is empty or both are equal.
                val startDate =
                    if (model.start_time.isNullOrEmpty()
                        || model.end_time.isNullOrEmpty()
                        || model.start_time == model.end_time)
                        editionDate.start_date
                    else
                        model.start_time

                // A parse failure, or a null start date reaching the !!, is caught and the edition
                // date's name is shown instead.
                try {
                    val calendar = ISO8601Date.ISO8601.toCalendar(startDate!!)

                    dateFormat.format(calendar.time)
                } catch (e: Exception) {
                    e.printStackTrace()
                    editionDate.name
                }
            } else
                null


        binding.favoriteButton.setTrackingInfo(artist?.name)
        binding.favoriteButton.setType(BookmarkPerformanceButton.Type.List)
        binding.favoriteButton.bind(model)


        // A blank performance name falls back to the artist's name; the result is trimmed and may
        // be null.
        binding.txtName.text =
            model.name.let { if (it.isNullOrBlank()) artist?.name else it }
                ?.trim()

        binding.txtName.visibility =
            if (binding.txtName.text.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE

        // Joins date and timing with a space and trims, so a missing part leaves no stray space;
        // the line is hidden only when both are empty.
        binding.txtDate.text = "${formattedDate ?: ""} ${formattedTimingInfo ?: ""}".trim()
        binding.txtDate.visibility =
            if (formattedDate.isNullOrEmpty() && formattedTimingInfo.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE

        // Handle the 'next' and 'now' tag.
        val edition = editionDataProvider.edition

        // Tags appear only while the edition is running: "now" if the performance is current,
        // otherwise "next".
        if (edition?.currentState == Edition.State.DURING) {
            if (model.isNow()) {
                binding.tagNext.visibility = View.GONE
                binding.tagNow.visibility = View.VISIBLE
            } else {
                binding.tagNext.visibility = View.VISIBLE
                binding.tagNow.visibility = View.GONE
            }
        } else {
            binding.tagNext.visibility = View.GONE
            binding.tagNow.visibility = View.GONE
        }

        binding.root.onClick {
            val appInstance = CoreApp.from(it.context)
            // Opens the artist route with parameters that show a back button and keep the current
            // menu selection.
            val uri = appInstance.uriBuilder.setPath("artists/" + model.artist_id)
                .setParam("showBackButton", "true")
                .setParam("keep_current_menu_selection", "true")
                .build()
            appInstance.open(it.context, uri)
        }
    }
}
