package com.briterio.schedule.view.scheduleview.horizontal

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.briterio.schedule.view.scheduleview.IScheduleLayoutManager
import com.briterio.schedule.view.scheduleview.ScheduleEntryView

/**
 * A custom LayoutManager that places schedule entries based on their time and a pre-calculated
 * layout for categories (rows).
 */
class HorizontalScheduleLayoutManager(
    private val rowDimensions: List<RowDimensions>, // Pre-calculated layout
    private val dataWindowStart: Long,
    private val dataWindowEnd: Long,
    private val scale: Double,
    private val initialScrollOffsetX: Int = 0,
    private var initialScrollOffsetY: Int = 0
) : RecyclerView.LayoutManager(), IScheduleLayoutManager {

    /**
     * Vertical scroll distance applied so far, kept between 0 and the maximum computed in
     * scrollVerticallyBy.
     */
    private var currentScrollOffsetY: Int = 0

    private val horizontalSpace : Int
        get() = width - paddingRight - paddingLeft

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // Default height can be from the first row or a common value
        // Width will be calculated dynamically based on time and scale
        val firstRowHeight = rowDimensions.firstOrNull()?.contentHeight?.toInt() ?: 0
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, firstRowHeight)
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        val params = super.generateLayoutParams(c, attrs)
        val firstRowHeight = rowDimensions.firstOrNull()?.contentHeight?.toInt() ?: 0
        params.height = firstRowHeight
        return params
    }

    /**
     * With no children there is nothing to anchor scroll limits on, so scrolling is disabled.
     */
    override fun canScrollVertically(): Boolean = childCount > 0 // Only scroll if there are items
    override fun canScrollHorizontally(): Boolean = childCount > 0 // Only scroll if there are items

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every layout pass rebuilds all items; views are scrapped first so fillGrid gets them
        // back from the recycler. The current scroll is kept so a relayout does not reset it.
        val hadChildren = childCount > 0
        val restoreScrollX = if (hadChildren) -getScrollX() else initialScrollOffsetX
        val restoreScrollY = if (hadChildren) currentScrollOffsetY else -initialScrollOffsetY
        detachAndScrapAttachedViews(recycler)
        fillGrid(recycler)

        // Children are laid out at unscrolled positions, so the offset restarts at zero before the
        // previous (or, on first layout, initial) scroll is reapplied.
        currentScrollOffsetY = 0
        // The initial vertical offset is passed in as a negative value, so it was negated above.
        scrollVerticallyBy(restoreScrollY, recycler, null)

        // Apply horizontal scroll after layout is complete
        // This ensures we start at the correct time position
        scrollHorizontallyBy(restoreScrollX, recycler, null)
    }

    /**
     * Lays out every adapter item, not only visible ones; the horizontal and vertical scroll math
     * relies on all children being present.
     */
    private fun fillGrid(recycler: RecyclerView.Recycler) {
        val existingViews = SparseArray<View>(childCount)
        if (childCount != 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                existingViews.put(i, child)
            }

            for (i in 0 until existingViews.size()) {
                // Detached views are keyed by child index and later matched to adapter positions
                // by that same number.
                val child = existingViews.valueAt(i)!!
                detachView(child)
            }
        }

        // Layout new views
        // Iterate through all items from the data adapter
        for (position in 0 until itemCount) {
            val viewToLayout: View
            val existingViewInScrap = existingViews.get(position)

            if (existingViewInScrap == null) {
                viewToLayout = recycler.getViewForPosition(position)

                // Position math needs the time range, category and entry type only a
                // ScheduleEntryView carries.
                if (viewToLayout !is ScheduleEntryView) {
                    throw RuntimeException("Not a ScheduleEntryView")
                }

                addView(viewToLayout)

                // Entries with category -1 are added but never measured or laid out.
                if (viewToLayout.categoryIndex != -1) {
                    val dimensions = rowDimensions[viewToLayout.categoryIndex]

                    val tempTop: Int
                    val tempBottom: Int
                    // Each row stacks three bands top to bottom: stage title, performances, stage
                    // host; tempBottom holds a band height, not a bottom coordinate.
                    when (viewToLayout.entryType)
                    {
                        ScheduleEntryView.EntryType.Stage -> {
                            tempTop = (paddingTop + dimensions.startY).toInt()
                            tempBottom = (dimensions.stageTitleHeight).toInt()
                        }
                        ScheduleEntryView.EntryType.Performance -> {
                            tempTop = (paddingTop + dimensions.startY + dimensions.stageTitleHeight).toInt()
                            tempBottom = (dimensions.contentHeight).toInt()
                        }
                        ScheduleEntryView.EntryType.StageHost -> {
                            tempTop = (paddingTop + dimensions.startY + dimensions.stageTitleHeight + dimensions.contentHeight).toInt()
                            tempBottom = (dimensions.stageHostHeight).toInt()
                        }
                    }

                    // Calculate width based on start and end time
                    val startTimeX = ((viewToLayout.startTime - dataWindowStart) * scale).toInt() + paddingLeft
                    val endTimeX = ((viewToLayout.endTime - dataWindowStart) * scale).toInt() + paddingLeft
                    // An end time before the start time yields a zero-width view instead of a
                    // negative one.
                    val width = (endTimeX - startTimeX).coerceAtLeast(0) // Ensure non-negative width

                    // Assign width to LayoutParams of the view being added
                    viewToLayout.layoutParams?.width = width
                    viewToLayout.layoutParams?.height = tempBottom.coerceAtLeast(0)

                    measureChildWithMargins(viewToLayout, 0, 0) // Measure with calculated params

                    layoutDecorated(viewToLayout, startTimeX, tempTop, endTimeX.coerceAtLeast(startTimeX), tempTop + tempBottom)
                }
            } else {
                // View was already attached, re-attach it
                attachView(existingViewInScrap)
                existingViews.remove(position)
            }
        }

        // Views that were detached but matched no adapter position go back to the recycler.
        for (i in 0 until existingViews.size()) {
            val child = existingViews.valueAt(i)!!
            recycler.recycleView(child)
        }
    }

    /**
     * Derived from the first child: its laid-out left minus where its start time places it
     * unscrolled gives the current horizontal offset, zero or negative.
     */
    override fun getScrollX(): Int {
        val viewAtRight = getChildAt(0) ?: return 0
        val startTimeX = (((viewAtRight as ScheduleEntryView).startTime - dataWindowStart) * scale).toInt() + paddingStart
        val viewItemLeft = getDecoratedLeft(viewAtRight)

        return  viewItemLeft - startTimeX
    }

    override fun getScrollY(): Int {
        return -currentScrollOffsetY
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        if (childCount == 0) return 0

        val viewAtRight = getChildAt(0)
        // Unscrolled x of the first child, used to infer how far content has already moved.
        val startTimeX = (((viewAtRight as ScheduleEntryView).startTime - dataWindowStart) * scale).toLong() + paddingLeft
        // Full content width of the time window including padding; when it fits the viewport
        // nothing scrolls.
        val fillSpace = ((dataWindowEnd - dataWindowStart) * scale).toInt() + paddingLeft + paddingRight

        if (fillSpace <= horizontalSpace)
        {
            return 0
        }

        val viewLeft = getDecoratedLeft(viewAtRight)
        val scrolled =
        if (dx > 0) // delta is positive, scroll right
        {
            // Clamped so the right end of the window never goes past the viewport's right edge.
            dx.coerceAtMost((viewLeft + fillSpace - startTimeX - horizontalSpace).toInt()) // scroll by dx but at most to the end of the content
        }
        else
        {
            // Clamped so the window start never moves right of its unscrolled position.
            dx.coerceAtLeast((viewLeft - startTimeX).toInt()) // scroll by dx but at most back to the start of the content
        }

        offsetChildrenHorizontal(-scrolled)
        return scrolled
    }

    /**
     * Scrolls the content vertically within the visible row boundaries defined by rowDimensions.
     * @param dy The amount of pixels to scroll by vertically.
     * @param recycler The recycler to use for fetching views.
     * @param state The RecyclerView's state.
     * @return The actual distance scrolled vertically.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        if (childCount == 0) return 0

        // Calculate total height of all rows based on rowDimensions
        val totalRowsHeight = (rowDimensions.lastOrNull()?.let { it.startY + it.contentHeight + it.stageTitleHeight + it.stageHostHeight }?.toInt() ?: 0) + paddingTop

        if (totalRowsHeight <= height - paddingBottom) return 0 // All rows fit, no vertical scroll needed

        val newScrollOffsetY = currentScrollOffsetY + dy

        // Clamp scroll offset to prevent scrolling beyond the last row
        // Max scroll offset is when the bottom of the last row aligns with the bottom of the RecyclerView
        val maxScrollOffsetY = totalRowsHeight - height + paddingBottom

        var scrolled = dy
        if (newScrollOffsetY > maxScrollOffsetY) {
            // Scroll only as far as needed to bring the offset exactly to the maximum.
            scrolled = totalRowsHeight - height - currentScrollOffsetY + paddingBottom
        } else if (newScrollOffsetY < 0) {
            // Scroll back only as far as the top, bringing the offset to zero.
            scrolled = -currentScrollOffsetY
        }

        currentScrollOffsetY += scrolled
        offsetChildrenVertical(-scrolled) // Offset all rendered children
        return scrolled
    }

}
