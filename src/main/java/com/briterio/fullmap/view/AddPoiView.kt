/*
 * Provides a bottom panel that lists categories through `AddPoiRecyclerViewAdapter` and reports
 * the chosen one via `onCategorySelectedCallback`. It is built with `inflate`, which slides it in
 * once its height is known, sets `mapId` and then creates the adapter. While attached, it
 * registers a back-press callback; the close button uses the same path to slide the panel down and
 * ask `MainActivity` to remove the overlay. The selection callback is passed to the adapter on
 * attach and cleared on detach.
 */
package com.briterio.fullmap.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import co.selrania.android.ui.util.activity
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick

import com.briterio.base.tabs.MainActivity
import com.briterio.base.view.CoreActivity
import com.briterio.fullmap.R
import com.briterio.fullmap.databinding.FullmapIncludeAddpoiBinding
import com.briterio.fullmap.view.adapter.AddPoiRecyclerViewAdapter
import com.briterio.pois.model.database.entity.Category

class AddPoiView : ConstraintLayout {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    private var adapter: AddPoiRecyclerViewAdapter? = null
    /**
     * Must be set before `loadData`, since the adapter receives it only at construction; `inflate`
     * keeps that order.
     */
    internal var mapId: String? = null

    /**
     * The adapter copies this value when built and on each attach, so later changes only reach it
     * at those points.
     */
    var onCategorySelectedCallback: ((Category) -> Unit)? = null

    private lateinit var binding: FullmapIncludeAddpoiBinding

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Binds to this view itself, since the layout's root is this class.
        binding = FullmapIncludeAddpoiBinding.bind(this)

        // Closing reuses the back-press path, so both exits share one animation.
        binding.btnClose.onClick {
            onBackPressedCallback.handleOnBackPressed()
        }
    }

    /**
     * Created enabled, but it only receives back presses once added to the dispatcher in
     * `onAttachedToWindow`.
     */
    private var onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Slides the panel down by its own height in 150 ms, and only then removes the
            // overlay, if the host activity is a `MainActivity`.
            this@AddPoiView
                .animate()
                .translationY(this@AddPoiView.height.toFloat())
                .setDuration(150)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    activity?.run {
                        (this as? MainActivity)?.removeOverlay()
                    }

                }

        }
    }

    private fun loadData() {
        binding.recyclerview.layoutManager = LinearLayoutManager(context)
        // Each call builds a new adapter, replacing any earlier one.
        adapter = AddPoiRecyclerViewAdapter(context, mapId, onCategorySelectedCallback)
        binding.recyclerview.adapter = adapter
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Disabling and removing the callback keeps a detached panel from consuming back presses.
        onBackPressedCallback.isEnabled = false
        onBackPressedCallback.remove()
        // Clearing the adapter's callback stops selections from reaching the listener while the
        // panel is detached.
        adapter?.setOnCategorySelectedCallback(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        (activity as? CoreActivity)?.onBackPressedDispatcher?.addCallback(onBackPressedCallback)
        onBackPressedCallback.isEnabled = true
        // `adapter` is still null if attached before `loadData`; the callback then arrives only
        // through the constructor in `loadData`.
        adapter?.setOnCategorySelectedCallback(onCategorySelectedCallback)
    }

    companion object {
        /**
         * Inflates with `attachToRoot` false, so the caller must add the returned view to
         * `parent`; the cast fails if the layout root is not an `AddPoiView`.
         */
        fun inflate(parent: ViewGroup, mapId: String?): AddPoiView {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.fullmap_include_addpoi,
                        parent,
                        false
                    ).apply {
                        val inflated = this
                        // slide in from the bottom once the height is known
                        inflated.afterLayout {
                            // Starting at a translation equal to its own height puts the panel
                            // fully below its final position before it animates to 0.
                            inflated.translationY = inflated.height.toFloat()
                            inflated.animate()
                                .translationY(0f)
                                .setDuration(150)
                                .setInterpolator(DecelerateInterpolator())
                        }
                    }
                    .let {
                        it as AddPoiView
                    }
                    .apply {
                        this.mapId = mapId
                        loadData()
                    }

            return view
        }
    }
}
