package com.briterio.schedule.view.scheduleview.horizontal

import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView.HORIZONTAL or RecyclerView.VERTICAL.
 */
@IntDef(RecyclerView.HORIZONTAL, RecyclerView.VERTICAL)
@Retention(AnnotationRetention.SOURCE)
annotation class Orientation
