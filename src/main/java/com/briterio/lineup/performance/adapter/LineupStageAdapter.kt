/*
 * Shows one day's lineup as swipeable pages: an all-stages page plus one page per stage, each a
 * PerformanceLineupView bound to a cursor collection from ArtistDataProvider. Stages are loaded
 * once at construction and reversed for right-to-left layouts. itemOffset then maps pager
 * positions to stage indexes: in LTR the all-stages page is position 0 and the stages follow,
 * while in RTL the stages come first and the all-stages page is last. isFirstItem recognises the
 * all-stages page in either direction, and a page's collection is closed when the pager destroys
 * it.
 */
package com.briterio.lineup.performance.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.model.provider.DataProviders
import com.briterio.lineup.R
import com.briterio.lineup.performance.view.PerformanceLineupView
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import java.util.Collections

class LineupStageAdapter(
    context: Context,
    private val dateId: Int,
    private val tagsFilter: String?,
    private val filterMode: String?,
    private val layoutDirection: Int
) : PagerAdapter() {

    private val context: Context = context.applicationContext
    /**
     * Queried once here and never reloaded, so data changes appear only when a new adapter is
     * built.
     */
    private var stages: List<Stage> = DataProviders.from(this.context)[StageDataProvider::class.java]
        .getAllStagesForDay(dateId, tagsFilter, filterMode)

    /**
     * Counts the stages only, without the all-stages page that getCount adds.
     */
    val rawCount: Int
        get() = stages.size

    init {
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // This runs after stages is assigned. Reversing puts the stages in right-to-left
            // order, which is why RTL uses itemOffset 0 and puts the all-stages page at the end.
            Collections.reverse(stages)
        }
    }

    private val mSkipLineupStageSeparation =
        "true" == this.context.resources.getString(R.string.skipLineupStageSeparation)

    /**
     * Example: with LTR stages A (id 7) and B (id 9), id 9 gives 1 + 1 = 2. In RTL the list is B,
     * A, so id 9 gives 0 + 0 = 0.
     */
    fun findIndexForId(id: Int?): Int {
        id?.let {
            this.stages.indices.forEach {
                if (stages[it].id == id) {
                    // Returns a pager position, the list index plus itemOffset, because the
                    // all-stages page is first in LTR and last in RTL; -1 when the id is null or not found.
                    return it + itemOffset
                }
            }
        }

        return -1
    }

    fun findIdForIndex(index: Int): Int {
        // A stage page's position: the all-stages page has no stage and throws.
        return stages[index - itemOffset].id
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view === obj
    }

    fun isFirstItem(position: Int): Boolean {
        return if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            position == count - 1
        } else {
            position == 0
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context

        val pager = PerformanceLineupView(context)

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(pager, params)

        // The all-stages page queries the whole day. Every other page adds the stage id found by
        // subtracting itemOffset from the position.
        val source: CursorCollection<Performance> = when {
            isFirstItem(position) -> {
                DataProviders.from(container.context)[ArtistDataProvider::class.java].getLineup(
                    dateId,
                    tagsFilter,
                    filterMode
                )
            }

            else -> {
                DataProviders.from(container.context)[ArtistDataProvider::class.java].getLineup(
                    dateId,
                    stages[position - itemOffset].id,
                    tagsFilter,
                    filterMode
                )
            }
        }

        pager.setCollection(source, isFirstItem(position))

        return pager
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)

        // Free some memory on page lost
        try {
            // Any exception from closing is swallowed; the view has already been removed from the
            // container by this point.
            val collection = (obj as? PerformanceLineupView)?.collection
            collection?.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Example: three stages give 4 pages, while one stage or none gives 1, which is only the
     * all-stages page, so a count of 2 cannot occur. A skipLineupStageSeparation resource value of
     * "true" forces 1.
     */
    override fun getCount(): Int {
        return when (stages.size) {
            1 -> 1
            else -> stages.size + 1
        }.let { if (mSkipLineupStageSeparation) 1 else it }
    }

    /**
     * Takes a raw stage index, not a pager position, and returns null outside 0 until rawCount.
     */
    fun getItem(index: Int): Stage? {
        return if (index >= 0 && index < rawCount) {
            stages[index]
        } else {
            null
        }
    }

    override fun getPageTitle(position: Int): String {
        // Stages without a name get a title made only of spaces.
        return when {
            isFirstItem(position) -> context.resources.getString(R.string.lineup_tab_all_stages)

            else -> stages[position - itemOffset].name ?: "   "
        }
    }

    val itemOffset: Int
        get() = when (layoutDirection) {
            View.LAYOUT_DIRECTION_RTL -> 0
            View.LAYOUT_DIRECTION_LTR -> 1
            else -> 1
        }
}
