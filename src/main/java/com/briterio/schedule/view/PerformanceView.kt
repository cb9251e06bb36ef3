/*
 * Shows one performance as a schedule entry, with its stage color, title, timing, artist thumbnail
 * and favorite toggle. bind() stores ids, names and stage color in fields and fills the child
 * views. updateFavoriteState() then reads the bookmark state from FavoritesDataProvider and paints
 * either the full stage color or a fully transparent copy of it. A tap opens the artist page,
 * while a long press or the favorite button flips the bookmark with an animation; a receiver
 * subscribed while attached repaints when the provider broadcasts. bind must run before clicks or
 * broadcasts, since those read the fields it sets.
 */
package com.briterio.schedule.view

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.schedule.R
import com.briterio.schedule.view.scheduleview.ScheduleEntryFrameLayout
import com.squareup.picasso.Picasso

class PerformanceView : ScheduleEntryFrameLayout, View.OnClickListener, View.OnLongClickListener {

    var viewContainer: FrameLayout? = null
    var contentContainer: LinearLayout? = null
    var bgContainer: View? = null
    var stageIndicator: View? = null
    var txtTitle: TextView? = null
    var txtInfo: TextView? = null
    var imgArtist: ImageView? = null
    var btnFavorite: ImageView? = null
    /**
     * Text colors resolved once in init from styles, falling back to LTGRAY or WHITE, and applied
     * by updateFavoriteState.
     */
    private var mInfoColorUnselected: Int = 0
    private var mInfoColorSelected: Int = 0
    private var mTitleColorSelected: Int = 0
    /**
     * Ids, names and stage color below stay at 0 or null until bind sets them, and click,
     * analytics and repaint code read them afterwards.
     */
    private var mArtistId: Int = 0
    private var mPerformanceId: Int = 0
    private var mArtistName: String? = null
    private var mPerformanceName: String? = null
    private var mStageColor: Int = 0
    /**
     * Left null in edit mode, so most uses go through ?. and a preview shows the entry as not
     * bookmarked.
     */
    private var mFavoritesDataProvider: FavoritesDataProvider? = null
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Repaints without animation, because the change did not come from a tap on this view.
            updateFavoriteState(false)
        }
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The provider lookup is skipped inside the layout editor.
        if (!isInEditMode)
            mFavoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java)

        setOnClickListener(this)
        setOnLongClickListener(this)

        mInfoColorUnselected = StyleUtil.getColorFromStyle(context, R.style.schedule_item_time,
                android.R.attr.textColor, Color.LTGRAY)
        mInfoColorSelected = StyleUtil.getColorFromStyle(context, R.style.schedule_item_time_favourite,
                android.R.attr.textColor, Color.WHITE)
        mTitleColorSelected = StyleUtil.getColorFromStyle(context, R.style.schedule_item_title_favourite,
                android.R.attr.textColor, Color.WHITE)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Any of these may be null if the inflated layout lacks the id, which is why every later
        // access is null-safe.
        viewContainer = findViewById(R.id.view_container)
        contentContainer = findViewById(R.id.content_container)
        bgContainer = findViewById(R.id.bg_container)
        stageIndicator = findViewById(R.id.stage_indicator)
        txtTitle = findViewById(R.id.txt_title)
        txtInfo = findViewById(R.id.txt_info)
        imgArtist = findViewById(R.id.img_artist)
        btnFavorite = findViewById(R.id.btn_favorite)
        // The favorite button shares the long-press path, so both flip the bookmark the same way.
        btnFavorite?.setOnClickListener { toggleFavorite() }
    }

    override fun onAttachedToWindow() {
        // Paired with unsubscribe in onDetachedFromWindow, so the receiver is registered only
        // while the view is on screen.
        mFavoritesDataProvider?.subscribeOnArtists(mReceiver)

        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        mFavoritesDataProvider?.unsubscribe(mReceiver)

        super.onDetachedFromWindow()
    }

    fun bind(model: Performance, stageColor: Int, date: EditionDate, isHorizontalSchedule: Boolean) {

        // 8dp of padding on the right and bottom; vertical schedules also pad the left, horizontal
        // ones leave it at 0.
        val paddingPx = ScreenUtils.dp2px(context, 8f).toInt()
        if (isHorizontalSchedule)
            setPadding(0, 0, paddingPx, paddingPx)
        else
            setPadding(paddingPx, 0, paddingPx, paddingPx)

        // model
        mPerformanceId = model.id
        mPerformanceName = model.name
        mStageColor = stageColor
        // A missing artist becomes an empty Artist, so the name and image reads below need no null
        // checks on the artist itself.
        val artist = model.artist?.get() ?: Artist.createEmpty()
        // Precondition: artist_id must be present and a base-10 number, or this line throws.
        mArtistId = model.artist_id!!.toInt(10)
        mArtistName = artist.name?.trim() ?: ""

        // ui
        stageIndicator?.setBackgroundColor(mStageColor)

        imgArtist?.run {
            val imageSet = artist.image
            // The image URL is requested for a 56dp size converted to pixels; a null or empty URL
            // hides the thumbnail.
            val url = imageSet?.getUrl(ScreenUtils.dp2px(this@PerformanceView.context, 56f).toInt())
            if (url.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE

                Picasso.get().load(url).fit().centerCrop().into(this)
            }
        }

        // Resets colors and the button icon for the new model, since a reused view may still show
        // the previous bookmark state.
        updateFavoriteState(false)

        // Falls back to the artist name when the performance name is null or empty.
        if(model.name.isNullOrEmpty()) {
            txtTitle?.text = artist.name?.trim() ?: ""
        } else {
            txtTitle?.text = model.name?.trim() ?: ""
        }
        txtInfo?.text = model.getFormattedTimingInfo(context, date.time_zone)

        // 1/2 hours have more space to display stuff, so show name of artist and info on two lines
        if (model.endMillis - model.startMillis >= 1800000L && !isHorizontalSchedule) {
            txtInfo?.maxLines = 2
            txtInfo?.ellipsize = TextUtils.TruncateAt.END
            txtTitle?.maxLines = 2
            txtTitle?.ellipsize = TextUtils.TruncateAt.END
        } else {
            txtInfo?.maxLines = 1
            txtInfo?.ellipsize = TextUtils.TruncateAt.END
            txtTitle?.maxLines = 1
            txtTitle?.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * With isUserInteraction true the background fades over 200ms and text colors switch when the
     * fade ends; with false everything is set at once.
     */
    private fun updateFavoriteState(isUserInteraction: Boolean) {
        // artist bookmark state
        val bookmarked = mFavoritesDataProvider?.isBookmarkedPerformance(mPerformanceId) ?: false
        // Keeps the RGB but zeroes alpha, so 0xFFE91E63 becomes 0x00E91E63 and the evaluator below
        // fades only opacity.
        val stageColor = mStageColor and 0x00FFFFFF

        if (bookmarked) {
            // animate & update color scheme
            if (isUserInteraction) {
                // Fades from transparent to the opaque stage color.
                val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), stageColor, mStageColor)
                colorAnimation.addUpdateListener { bgContainer?.setBackgroundColor(it.animatedValue as Int) }
                colorAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Text turns to the selected colors only after the background is fully
                        // opaque.
                        txtTitle?.setTextColor(mTitleColorSelected)
                        txtInfo?.setTextColor(mInfoColorSelected)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                colorAnimation.duration = 200
                colorAnimation.start()
            } else {
                txtTitle?.setTextColor(mTitleColorSelected)
                txtInfo?.setTextColor(mInfoColorSelected)
                bgContainer?.setBackgroundColor(mStageColor)
            }

            btnFavorite?.setImageResource(R.drawable.ico_schedule_item_active)
        } else {
            // animate & update color scheme
            if (isUserInteraction) {
                // Reverse fade, from opaque stage color to transparent.
                val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), mStageColor, stageColor)
                colorAnimation.addUpdateListener { bgContainer?.setBackgroundColor(it.animatedValue as Int) }
                colorAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Unbookmarked titles are drawn in the stage color over the transparent
                        // background.
                        txtTitle?.setTextColor(mStageColor)
                        txtInfo?.setTextColor(mInfoColorUnselected)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                colorAnimation.duration = 200
                colorAnimation.start()
            } else {
                txtTitle?.setTextColor(mStageColor)
                txtInfo?.setTextColor(mInfoColorUnselected)
                bgContainer?.setBackgroundColor(stageColor)
            }

            btnFavorite?.setImageResource(R.drawable.ico_schedule_item_inactive)
        }
    }

    override fun onClick(v: View) {
        val app = CoreApp.from(v.context)
        // The artist page is opened with tracking params naming the schedule source and this
        // performance id.
        val uri = app.uriBuilder
                .setPath("artists/$mArtistId")
                .setParam("tracking", "schedule")
                .setParam("tracking.id", "" + mPerformanceId)
                .setParam("keep_current_menu_selection", "true")
                .setParam("showBackButton", "true")
                .build()
        app.open(v.context, uri)
    }

    override fun onLongClick(v: View): Boolean {
        toggleFavorite()
        // Returning true consumes the press, so onClick does not also fire.
        return true
    }

    private fun toggleFavorite() {
        // The new state is the inverse of the stored one; the !! throws if the provider was never
        // set, as in edit mode.
        val isBookmarked = !mFavoritesDataProvider!!.isBookmarkedPerformance(mPerformanceId)
        mFavoritesDataProvider!!.setBookmarkedPerformance(mPerformanceId, isBookmarked)
        // Repaints animated after the write, so isBookmarkedPerformance inside it already sees the
        // new value.
        updateFavoriteState(true)

        // analytics
        if (isBookmarked) {
            Analytics.getAnalytics().trackPerformanceBookmarkAdd(mPerformanceName ?: "", mPerformanceId.toString(), mArtistName ?: "", mArtistId.toString())
        } else {
            Analytics.getAnalytics().trackPerformanceBookmarkRemove(mPerformanceName ?: "", mPerformanceId.toString(), mArtistName ?: "", mArtistId.toString())
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Runs only when the bounds changed and the layout has a view_container.
        if (changed && viewContainer != null) {
            // calculate width & height
            val availableWidth = right - left - paddingLeft - paddingRight
            val availableHeight = bottom - top - paddingTop - paddingBottom

            // layout foreground
            viewContainer?.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY))
            viewContainer?.layout(paddingLeft, paddingTop, availableWidth, availableHeight)

            // show/hide artist and/or favorite buttons
            if (imgArtist != null && (availableWidth < ScreenUtils.dp2px(context, 200f))) {
                imgArtist?.visibility = View.GONE
            }

            if (imgArtist != null && btnFavorite != null) {
                // Example: 180dp wide hides the image but keeps the button, and 150dp hides both.
                val showFavoriteButton = availableWidth >= ScreenUtils.dp2px(context, 160f)
                btnFavorite?.visibility = if (showFavoriteButton) View.VISIBLE else View.GONE

                // 32dp of end padding keeps the text clear of the favorite button when it is
                // shown.
                val paddingStartEnd = if (showFavoriteButton) ScreenUtils.dp2px(context, 32f).toInt() else 0
                contentContainer?.run { setPadding(paddingLeft, paddingTop, paddingStartEnd, paddingBottom) }
            }
        }
    }
}
