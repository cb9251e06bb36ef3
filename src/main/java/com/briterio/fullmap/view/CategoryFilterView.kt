/*
 * Shows a popup list of POI categories that have markers enabled, sorted by arrangement number.
 * The list is sized to fit its rows but never taller than the screen height minus 72dp.
 * `onFinishInflate` inflates the content and prepares the `RecyclerView`, so `setup` must be
 * called afterwards. `runShowAnimation` and `runHideAnimation` scale and fade the view from near
 * its top-right corner.
 */
package com.briterio.fullmap.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils

import com.briterio.fullmap.R
import com.briterio.fullmap.view.adapter.CategoryFilterAdapter
import com.briterio.pois.model.database.entity.Category

import kotlin.comparisons.compareBy

class CategoryFilterView : ConstraintLayout {

    private var mAdapter: CategoryFilterAdapter? = null
    private var mRecyclerView: RecyclerView? = null

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflates the layout as a child of this view, so `findViewById` below searches that
        // content.
        LayoutInflater.from(context).inflate(R.layout.fullmap_view_filter, this, true)

        mRecyclerView = findViewById(R.id.listview)
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)

    }

    fun setup(categories: List<Category>) {


        // Sorts categories with `showMarker` true first, then by `arrangementNumber` ascending,
        // with a missing number treated as 0.
        val sortedCategories = categories
            .sortedWith(
                compareBy({
                    it.showMarker == false
                }, {
                    it.arrangementNumber ?: 0
                })
            )

        val filteredCategories =
            sortedCategories
                .filter {
                    // Keeps only categories of type "poi" whose markers are shown.
                    it.showMarker && it.type == "poi"
                }


        mAdapter = CategoryFilterAdapter(context, filteredCategories)
        mRecyclerView?.adapter = mAdapter

        // e.g. a 2000 px screen at density 3 gives 2000 − 216 = 1784 px available.
        val maxHeight: Float = ScreenUtils.getHeightPx(context) - ScreenUtils.dp2px(context, 72f)

        // Assumes 48dp per row: with 144 px rows, 10 items need 1440 px and fit, while 20 items
        // need 2880 px and are capped at 1784.
        val count = maxHeight.coerceAtMost(mAdapter!!.itemCount * ScreenUtils.dp2px(context, 48f))

        // The `!!` throws if `setup` runs before `onFinishInflate` has found the list.
        val lp = mRecyclerView!!.layoutParams
        lp.height = count.toInt()

        mRecyclerView!!.layoutParams = lp
    }

    fun runHideAnimation() {
        val view: View = this
        // Resets visibility and scale before animating, so the hide starts from full size even
        // after an interrupted show.
        view.visibility = VISIBLE

        view.scaleX = 1f
        view.scaleY = 1f

        ViewCompat.animate(view)
                .scaleX(0.85f)
                .scaleY(0.85f)
                .alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setStartDelay(0)
                .setDuration(150)
                .withEndAction {
                    // `INVISIBLE` rather than `GONE` keeps the view's space in the layout.
                    view.visibility = INVISIBLE
                }
    }

    fun runShowAnimation() {
        val view: View = this

        // The pivot sits at 95% of the width and 5% of the height, so the view grows from near its
        // top-right corner; the hide animation reuses whatever pivot was last set.
        ViewCompat.setPivotX(
            view,
            view.width * 0.95F
        )
        ViewCompat.setPivotY(
            view,
            view.height * 0.05F
        )

        view.visibility = VISIBLE
        view.scaleX = 0.85f
        view.scaleY = 0.85f
        // Starting fully transparent at 85% scale is needed because the hide animation leaves
        // alpha at 0.
        view.alpha = 0f

        ViewCompat.animate(view)
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator())
                .setStartDelay(0)
                .setDuration(150)
    }
}
