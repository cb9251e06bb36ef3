/*
 * A vertical list of one day's stages, with slide-in and slide-out animations. The listener must
 * be set before setCurrentDay, because the adapter takes the listener when it is built and never
 * sees a later change. Each setCurrentDay call loads the day's stages from the stage data provider
 * and replaces the whole adapter.
 */
package com.briterio.schedule.reordering

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.provider.StageDataProvider

/**
 * The list of the day's stages, hidden ones included, in which the user hides and reorders the
 * timetable's stages.
 */
class StageReorderView : RecyclerView {

    private var listener: StagesListAdapter.OnStageReorderedListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun setOnStageReorderedListener(listener: StagesListAdapter.OnStageReorderedListener) {
        this.listener = listener
    }

    fun setCurrentDay(dayId: Int, filter: String?, mode: String?) {
        val stages = DataProviders.from(context).get(StageDataProvider::class.java)
            .findAllWithPerformanceForDay(dayId, filter, mode, true)
        // The copy gives the adapter its own mutable list to reorder in place.
        adapter = StagesListAdapter(stages.toMutableList(), listener)
    }

    fun runShowAnimation() {
        alpha = 0f
        // Starts one full height above its place and slides down; height is 0 before layout, so on
        // an unmeasured view only the fade shows.
        translationY = -height.toFloat()
        animate().alpha(1f).translationY(0f).setDuration(250)
    }

    fun runHideAnimation() {
        // The view keeps its place in layout and ends only transparent and shifted up.
        animate().alpha(0f).translationY(-height.toFloat()).setDuration(250)
    }
}
