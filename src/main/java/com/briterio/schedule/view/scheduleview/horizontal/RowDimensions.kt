package com.briterio.schedule.view.scheduleview.horizontal

/**
 * One stage's row of the horizontal timetable, from startY down: its title band, its performances
 * band and its stage-host band (px).
 */
data class RowDimensions(
    val startY: Float,
    val stageTitleHeight: Float,
    val contentHeight: Float,
    val stageHostHeight: Float
)
