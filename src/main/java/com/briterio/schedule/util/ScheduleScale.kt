/*
 * Turns schedule dimension resources into pixel sizes scaled by the edition date's schedule scale.
 * The Float methods give pixels per hour; the Double methods divide by an hour in milliseconds to
 * give pixels per millisecond.
 */
package com.briterio.schedule.util

import android.content.Context
import android.text.format.DateUtils
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.schedule.R

object ScheduleScale
{
    fun getHourHeight(context: Context, editionDate: EditionDate?): Float
    {
        return context.resources.getDimensionPixelSize(R.dimen.schedule_height_scale) * getScheduleScale(context, editionDate)
    }

    fun getHourWidth(context: Context, editionDate: EditionDate?): Float
    {
        return context.resources.getDimensionPixelSize(R.dimen.schedule_horizontal_width_scale) * getScheduleScale(context, editionDate)
    }

    fun getHourScaleVertical(context: Context, editionDate: EditionDate?): Double
    {
        // A 120 px dimension gives 120 / 3,600,000 px per ms, so with scale 1 a 30-minute span
        // (1,800,000 ms) maps to 60 px.
        val height = context.resources.getDimensionPixelSize(R.dimen.schedule_height_scale) / DateUtils.HOUR_IN_MILLIS.toFloat()

        return height.toDouble() * getScheduleScale(context, editionDate)
    }

    fun getHourScaleHorizontal(context: Context, editionDate: EditionDate?): Double
    {
        val width = context.resources.getDimensionPixelSize(R.dimen.schedule_horizontal_width_scale) / DateUtils.HOUR_IN_MILLIS.toFloat()

        return width.toDouble() * getScheduleScale(context, editionDate)
    }

    private fun getScheduleScale(context: Context, editionDate: EditionDate?): Float
    {
        val defaultScale = 1f

        val scheduleScale = editionDate?.schedule_scale ?: 1f

        // A missing, zero or negative scale falls back to 1, so sizes never collapse to zero or
        // turn negative.
        return if (scheduleScale <= 0) defaultScale else scheduleScale
    }
}
