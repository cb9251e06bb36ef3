/*
 * Carries the four placement fields a timetable layout manager reads from each item view; the
 * adapter sets them on bind.
 */
package com.briterio.schedule.view.scheduleview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout that the timetable places as a ScheduleEntryView, with the entry's place set on it.
 */
open class ScheduleEntryFrameLayout : FrameLayout, ScheduleEntryView {

    /**
     * Stays at -1 until an adapter places the view.
     */
    override var categoryIndex = -1
    override var entryType = ScheduleEntryView.EntryType.Performance
    override var startTime = 0L
    override var endTime = 0L

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
