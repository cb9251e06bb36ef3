/*
 * Aligns the start edge of a horizontal list's items with the list's start padding. All three snap
 * hooks check the same enabled flag, so turning it off stops both settle and fling snapping. A
 * scroll listener added on attach keeps the latest horizontal offset, which callers read or
 * overwrite through the getter and setter.
 */
package com.briterio.feed.util

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps a list's items to its start edge when snapping is enabled, and keeps the list's scroll
 * offset in pixels so that it can be stored and restored.
 */
class StartSnapHelper : LinearSnapHelper() {

    private var snappingEnabled = true
    private var scrollPxOffset = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Updated on every scroll event; a value set through setScrollPxOffset lasts only
            // until the next one.
            scrollPxOffset = recyclerView.computeHorizontalScrollOffset()
        }
    }

    fun setSnappingEnabled(enabled: Boolean) {
        snappingEnabled = enabled
    }

    fun setScrollPxOffset(offset: Int) {
        scrollPxOffset = offset
    }

    fun getScrollPxOffset(): Int = scrollPxOffset

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        recyclerView?.addOnScrollListener(scrollListener)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        // Horizontal only, with y always 0. For example, a target starting at 40 px with 16 px
        // start padding gives 24, scrolling it 24 px toward the start.
        return intArrayOf(helper.getDecoratedStart(targetView) - helper.startAfterPadding, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!snappingEnabled) return null
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        // Picks the child whose start lies closest to the start padding. It returns null when no
        // children are laid out, and then no snap happens.
        return (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }
            .minByOrNull { abs(helper.getDecoratedStart(it) - helper.startAfterPadding) }
    }

    /**
     * Disabled snapping also stops fling snapping. When enabled, LinearSnapHelper picks the
     * position and calculateDistanceToFinalSnap aligns it to the start.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int =
        if (snappingEnabled) super.findTargetSnapPosition(layoutManager, velocityX, velocityY) else RecyclerView.NO_POSITION
}
