package com.briterio.lineup.performance.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.lineup.databinding.LineupDayPerformanceListitemBinding
import com.briterio.performers.R
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Stage
import com.squareup.picasso.Picasso

open class PerformanceGridItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IBindableView<Performance> {
    /** Gets whether or not the information about stage is shown or not */
    var showStages = true

    internal lateinit var binding: LineupDayPerformanceListitemBinding

    private var mArtist: Artist? = null
    private var mImageLoaded = false
    /**
     * -1 means no size has been measured yet; bind defers image loading until onSizeChanged
     * supplies a width.
     */
    private var mWidth = -1
    private var mWidthWithMargin = -1

    init {
        isClickable = true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Bind the view
        this.binding = LineupDayPerformanceListitemBinding.bind(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // If we got a new width and have an artist and haven't loaded the image yet, load the image
        mWidth = w
        // Loads at most once per bind: mImageLoaded stops repeat resizes from reloading, and bind
        // resets it.
        if (mArtist != null && !mImageLoaded) {
            mWidthWithMargin = (w + ScreenUtils.dp2px(context, 20f)).toInt()
            val imageUrl = mArtist?.image?.getUrl(mWidthWithMargin)
            if (imageUrl == null) {
                Picasso.get().load(R.drawable.img_thumbs_artist_huge).into(binding.imgArtist)
            } else {
                // Load the artist image
                Picasso.get().cancelRequest(binding.imgArtist)
                Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.img_thumbs_artist_huge)
                    .error(R.drawable.img_thumbs_artist_huge)
                    .into(binding.imgArtist)
            }
            mImageLoaded = true
        }
    }

    override fun bind(performance: Performance) {
        // Get the artist; without one the title falls back to the performance and the image to
        // the placeholder, so nothing of a previous binding stays.
        val artist = performance.artist
        mArtist = artist?.get()

        // Get the edition date (for its time zone)
        val date = DataProviders.from(context)[EditionDataProvider::class.java].findEditionDate(performance.date_id)

        // For now, load the image in with Picasso on next layout pass
        mImageLoaded = false

        // The stage
        val stage: Stage? = performance.stage?.get()

        // The artist title and subtitle
        val title = (performance.name?.trim()?.takeIf { it.isNotEmpty() } ?: mArtist?.name?.trim() ?: "")
        val stageName = stage?.name

        // Until the first onSizeChanged, mWidthWithMargin is still -1 when passed as the requested
        // width.
        val thumbnail = mArtist?.image?.getUrl(mWidthWithMargin)
        var time: String? = null
        // Time stays null when start equals end or the edition date is not found; the info line
        // then leaves it out, as it does a missing stage.
        if (!TextUtils.equals(performance.start_time, performance.end_time) && date != null) time = performance.getFormattedTimingInfo(context, date.time_zone)

        // Bind the favorite button
        binding.btnFavorite.setTrackingInfo(performance.name)
        binding.btnFavorite.bind(performance)

        // Bind the text fields
        binding.txtTitle.text = title
        binding.txtInfo.text = if (showStages) listOfNotNull(time, stageName).joinToString(" " + context.getString(R.string.general_separator_stage_time) + " ") else time

        // If our width is defined, we should load the image now
        if (mWidth != -1 && thumbnail != null) {
            Picasso.get().load(thumbnail).fit().centerCrop().placeholder(R.drawable.img_thumbs_artist_huge)
                .error(R.drawable.img_thumbs_artist_huge).into(binding.imgArtist)
            mImageLoaded = true
        } else {
            Picasso.get().load(R.drawable.img_thumbs_artist_huge).into(binding.imgArtist)
        }
    }
}
