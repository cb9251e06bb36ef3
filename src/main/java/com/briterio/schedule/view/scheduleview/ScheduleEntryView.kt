/*
 * Gives timetable item views the placement a layout manager reads to position them.
 */
package com.briterio.schedule.view.scheduleview

/**
 * An entry of the timetable: a stage's title, a performance or a stage host, placed in the row (or
 * column) categoryIndex between startTime and endTime (epoch ms); -1 is not placed.
 */
interface ScheduleEntryView {
    val categoryIndex: Int
    val entryType: EntryType
    val startTime: Long
    val endTime: Long

    /**
     * Tells titles, performances and hosts apart for placement and pinning.
     */
    enum class EntryType { Stage, Performance, StageHost }
}
