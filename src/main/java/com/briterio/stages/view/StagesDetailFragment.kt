/*
 * Shows the detail screen for one stage found by `stageId`: title, image, tags, body text, a map
 * shortcut, a capacity badge and at most two performances. `onViewCreated` gets the data
 * providers, pads the toolbar and scroll container for the system bars, then looks up the stage
 * and binds it to the views. The scroll listener registered there fades the toolbar background in
 * and out as the user scrolls past the image, using the drawable prepared in the same block.
 * `onStart` reports the screen to analytics; the stage name and id are sent as empty strings when
 * no stage was loaded.
 */
package com.briterio.stages.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.navigation.kotlin.FragmentExtras
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.widget.NoveScrollView

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.stages.R
import com.briterio.stages.databinding.StagesFragmentDetailBinding
import com.briterio.tags.entity.asTagList
import com.squareup.picasso.Picasso

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class StagesDetailFragment : CoreFragment(R.layout.stages_fragment_detail), NoveScrollView.OnScrollChangedListener {

    private lateinit var binding: StagesFragmentDetailBinding
    private lateinit var stageDataProvider: StageDataProvider
    private lateinit var artistDataProvider: ArtistDataProvider
    private lateinit var editionDataProvider: EditionDataProvider
    /**
     * When this is null, or no stage matches it, only the insets handling below runs and every
     * stage view keeps its layout defaults.
     */
    var stageId: String? by FragmentExtras()
    /**
     * Assigned only after a stage is found, and the scroll listener is registered in that same
     * branch, so `onScrollChanged` never reads it unassigned.
     */
    private lateinit var mActionBarBackgroundDrawable: Drawable
    /**
     * True while the toolbar background is at alpha 0, so `onScrollChanged` starts an animation
     * only when the scroll crosses the threshold.
     */
    private var mToolbarTransparent = true
    /**
     * A value of 0 means "not measured yet". It is filled in on the first scroll, when the image
     * and toolbar heights are laid out.
     */
    private var mToolbarAlphaTreshold = 0
    private var stage: Stage? = null

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = StagesFragmentDetailBinding.bind(view)

        stageDataProvider = DataProviders.from(this).get(StageDataProvider::class.java) as StageDataProvider
        artistDataProvider = DataProviders.from(this).get(ArtistDataProvider::class.java) as ArtistDataProvider
        editionDataProvider = DataProviders.from(this).get(EditionDataProvider::class.java) as EditionDataProvider

        // Watch out for window insets.
        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(
                view: View,
                insets: WindowInsetsCompat,
                initialState: ViewState
            ) {

                // The status bar height replaces the toolbar's top padding rather than adding to
                // it, so repeated inset dispatches do not stack.
                binding.toolbar.setPadding(
                    binding.toolbar.paddingLeft,
                    insets.systemWindowInsetTop,
                    binding.toolbar.paddingRight,
                    binding.toolbar.paddingBottom,
                )

                // The bottom padding is built from the padding the view had at first layout, so
                // each dispatch sets the same total instead of growing it.
                binding.container.setPadding(
                    binding.container.paddingLeft,
                    binding.container.paddingTop,
                    binding.container.paddingRight,
                    insets.systemWindowInsetBottom + initialState.paddings.bottom,
                )
            }
        })

        // Get the data
        stageId?.let { stageId ->
            stageDataProvider.find(stageId)?.let { stage ->
                this.stage = stage

                binding.txtTitle.text = stage.name
                // The image URL is requested for the screen width in pixels. If the stage has no
                // image or no URL comes back, the `run` branch loads the placeholder drawable
                // instead.
                stage.image?.getUrl(ScreenUtils.getWidthPx(view.context))?.let {
                    Picasso.get()
                        .load(it)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_thumbs_artist_huge)
                        .into(binding.imgStage)

                } ?: run {
                    Picasso.get()
                        .load(com.briterio.base.R.drawable.img_thumbs_artist_huge)
                        .into(binding.imgStage)
                }

                binding.tagsFlowLayout.bind(
                    stage.tagLinks.asTagList()
                )

                // A null body is bound as empty text. The description header is shown only when
                // the body has at least one character.
                binding.detailBody.bind(stage.body ?: "")

                binding.txtHeaderDescription.visibility =
                    if (stage.body?.isNotEmpty() == true) View.VISIBLE else View.GONE

                // The point of interest is resolved once here. The map icon is shown only when
                // both the id and this object exist, so the click handler's `poi!!` runs only
                // while the icon is visible.
                val poi = stage.poi?.get()
                binding.imgLocateOnMap.visibility =
                    if (stage.poiId?.isNotEmpty() == true && poi != null) View.VISIBLE else View.GONE

                binding.imgLocateOnMap.onClick { view ->
                    val ctx = view.context
                    val app = CoreApp.from(ctx)
                    app.open(ctx, app.uriBuilder.setPath("interactivemap/${poi!!.map_id}/poi/${poi!!.id}").build())
                }

                binding.container.setOnScrollChangedListener(this)

                // `mutate()` gives this view its own drawable state, so the alpha changes below do
                // not affect other users of the same background. Alpha 0 matches the initial
                // `mToolbarTransparent = true`.
                mActionBarBackgroundDrawable = binding.toolbar.background.mutate()
                mActionBarBackgroundDrawable.alpha = 0

                // Performances (limit to 2 max)
                bindPerformanceItems(stage)


                val capacity = stage.capacity
                binding.txtCapacity.visibility = if (capacity != null) View.VISIBLE else View.GONE
                binding.txtCapacity.text = capacity?.name

                // If `parseColor` rejects the capacity color, the exception is caught and the icon
                // set just before stays untinted.
                if (capacity != null) {
                    try {
                        binding.txtCapacity.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(requireContext(), com.briterio.base.R.drawable.ico_capacity),
                            null,
                            null,
                            null
                        )
                        TextViewCompat.setCompoundDrawableTintList(binding.txtCapacity, ColorStateList.valueOf(
                            Color.parseColor(capacity.color))
                        )
                    } catch (e: Exception) {

                    }
                } else {
                    // With no capacity the badge is already hidden; this also clears any icon it
                    // had.
                    binding.txtCapacity.setCompoundDrawables(null, null, null, null)
                }
            }
        }
    }

    private fun bindPerformanceItems(stage: Stage) {
        val edition = editionDataProvider.edition
        val currentState = edition?.currentState
        // True only in the DURING state. It is passed on to the provider's performance query.
        val now = currentState == Edition.State.DURING

        val performances = artistDataProvider
            .getPerformancesByStage(stage.getId(), now)
            .filter { it.date_id != null } // Remove items with no date time.

        // Clearing first means a second bind replaces the items instead of adding to them.
        binding.performanceItemsContainer.removeAllViews()

        if (performances.isNotEmpty()) {
            val inflater = LayoutInflater.from(requireContext())

            // Show at most 2 performances
            performances.indices.take(2).forEach { index ->
                val performanceView = inflater.inflate(
                    R.layout.stages_view_li_performance,
                    binding.performanceItemsContainer,
                    false
                ) as StageDetailPerformanceView

                // Example: five dated performances add two views and show the "show all" button;
                // exactly two add both views and hide the button.
                performanceView.bind(performances[index])
                binding.performanceItemsContainer.addView(performanceView)
            }
        }

        // The header text depends on the edition state. With no state, it is left empty.
        binding.headerTimingsTxt.text =
            when (currentState) {
                Edition.State.BEFORE -> getString(R.string.stages_detail_section_timings_before)
                Edition.State.DURING -> getString(R.string.stages_detail_section_timings_during)
                Edition.State.AFTER -> getString(R.string.stages_detail_section_timings_after)
                else -> null
            }

        // The header follows the number of added views, so it is hidden when every performance
        // lacked a date.
        binding.headerTimings.visibility = if (binding.performanceItemsContainer.childCount > 0) View.VISIBLE else View.GONE
        binding.btnShowAllPerformances.visibility = if (performances.size > 2) View.VISIBLE else View.GONE

        binding.btnShowAllPerformances.onClick { view ->
            val ctx = view.context
            val app = CoreApp.from(ctx)
            app.open(ctx, app.uriBuilder.setPath("stages/${stage.id}/lineup").build())
        }
    }

    /**
     * Example: an image 600px tall and a toolbar 150px tall give a threshold of 450. At t=500
     * while transparent, the background fades to alpha 255 over 250ms. Further scrolling above 450
     * does nothing until t drops below 450, which fades it back to 0.
     */
    override fun onScrollChanged(who: ScrollView, l: Int, t: Int, oldl: Int, oldt: Int) {
        if (mToolbarAlphaTreshold == 0) {
            mToolbarAlphaTreshold = binding.imgStage.height - binding.toolbar.height
        }

        // This is true only when the scroll position is on the opposite side of the threshold from
        // the toolbar's current state, i.e. on a crossing.
        val changeBg: Boolean = if (t >= mToolbarAlphaTreshold) {
            mToolbarTransparent
        } else {
            !mToolbarTransparent
        }

        if (changeBg) {
            if (t >= mToolbarAlphaTreshold) {
                ObjectAnimator.ofPropertyValuesHolder(
                    mActionBarBackgroundDrawable,
                    PropertyValuesHolder.ofInt("alpha", 255)
                ).setDuration(250).start()
                mToolbarTransparent = false
            } else {
                ObjectAnimator.ofPropertyValuesHolder(
                    mActionBarBackgroundDrawable,
                    PropertyValuesHolder.ofInt("alpha", 0)
                ).setDuration(250L).start()
                mToolbarTransparent = true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The stage is set in `onViewCreated`, which runs before `onStart`. The fallbacks apply
        // only when no stage was found.
        Analytics.getAnalytics().trackStageDetailView(
            stage?.name ?: "",
            stage?.getId() ?: ""
        )
    }
}
