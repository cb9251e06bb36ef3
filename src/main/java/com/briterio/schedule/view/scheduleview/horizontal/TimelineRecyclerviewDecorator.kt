/*
 * Draws a header band across the top of the schedule, with a time label and a tick every half
 * hour. The formatter, paints and band height are resolved once in init. onDrawOver then walks
 * from windowStartMillis in 30-minute steps, placing the first label at the layout manager's
 * scroll plus start padding. Each step advances by half an hour width until the position passes
 * 1.1 times the view width.
 */
package com.briterio.schedule.view.scheduleview.horizontal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import android.text.TextPaint
import android.text.TextUtils
import android.text.format.DateFormat

import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils

import com.briterio.base.util.StyleUtil
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.schedule.R
import com.briterio.schedule.util.ScheduleScale
import com.briterio.schedule.view.scheduleview.IScheduleLayoutManager

import java.util.Locale

/**
 * Draws the timeline header with half-hourly time labels above the schedule
 */
class TimelineRecyclerviewDecorator(context: Context, windowStartMillis : Long, windowEndMillis : Long, editionDate: EditionDate?) : RecyclerView.ItemDecoration() {

    /**
     * Half of this value is the step between labels; it is public and mutable, so changing it
     * respaces the labels on the next draw.
     */
    var hourWidth = ScheduleScale.getHourWidth(context, editionDate)
    private val mTextBounds : Rect = Rect()
    private val mBackgroundPaint: Paint
    private val simpleDateFormat: SimpleDateFormat
    private val mTimelineLinePaint: TextPaint
    private val mTextPaint : TextPaint
    private val mWindowStartMillis : Long
    private val mHourSize: Int
    private val mMarginHorizontal: Int
    private val mMarginTop: Int
    private val mHeight : Int

    init {
        mBackgroundPaint = Paint()
        mBackgroundPaint.color = StyleUtil.getColorFromStyle(context, R.style.background_horizontal_schedule_timeline, android.R.attr.background, Color.TRANSPARENT)

        // Pattern follows the device's 12/24-hour setting, and the English locale fixes the AM/PM
        // text; the edition's time zone replaces the default only when one is present.
        simpleDateFormat = SimpleDateFormat(if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a", Locale.ENGLISH)
        if (editionDate != null && editionDate.time_zone != null) {
            simpleDateFormat.timeZone = TimeZone.getTimeZone(editionDate.time_zone)
        }
        mTimelineLinePaint = TextPaint()
        mTimelineLinePaint.color = StyleUtil.getColorFromStyle(context, R.style.schedule_separator_timeline_line, android.R.attr.background, Color.TRANSPARENT)
        mTimelineLinePaint.style = Paint.Style.STROKE
        mTimelineLinePaint.strokeWidth = ScreenUtils.dp2px(context, 1f)
        mTextPaint = TextPaint()
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = StyleUtil.getColorFromStyle(context, R.style.schedule_hover_time, android.R.attr.textColor, Color.BLACK)
        mTextPaint.textSize = StyleUtil.getDimenFromStyle(context, R.style.schedule_hover_time, android.R.attr.textSize, 16)
        val fontFamilyName = StyleUtil.getStringFromStyle(context, R.style.schedule_hover_time, com.briterio.base.R.attr.typeface)
        if (!TextUtils.isEmpty(fontFamilyName)) {
            mTextPaint.typeface = TypefaceUtils.load(context, fontFamilyName!!)
        }
        mTextPaint.isAntiAlias = true

        mWindowStartMillis = windowStartMillis
        mHourSize = ScheduleScale.getHourWidth(context, editionDate).toInt()
        mMarginHorizontal = ScreenUtils.dp2px(context, 3f).toInt()
        mMarginTop = context.resources.getDimensionPixelSize(R.dimen.schedule_padding_top_horizontal)

        // Taller "today" height is used only when the current time lies strictly inside the
        // window, and it is fixed at construction, so it does not change while the view stays on
        // screen.
        mHeight = if (windowStartMillis < System.currentTimeMillis() && windowEndMillis > System.currentTimeMillis()) context.resources.getDimensionPixelSize(R.dimen.horizontal_schedule_timeline_height_today) else context.resources.getDimensionPixelSize(R.dimen.horizontal_schedule_timeline_height)

    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Labels start at the window start's x even when that point has scrolled off the left
        // edge; with hourWidth 200, scrollX -450 and padding 16, labels fall at -434, -334 and so
        // on, and the first visible one, at 66 px, is 2.5 hours after the start.
        var leftStart: Float = (parent.layoutManager as IScheduleLayoutManager).scrollX + parent.paddingStart.toFloat()
        var timeInMillis = mWindowStartMillis

        // Band is painted over the rows before the labels, so entries scrolled beneath it stay
        // hidden behind the header.
        c.drawRect( 0f, 0f, c.width.toFloat(), (mMarginTop + mHeight).toFloat(), mBackgroundPaint )
        c.drawLine( 0f, (mMarginTop + mHeight).toFloat(), c.width.toFloat(), (mMarginTop + mHeight).toFloat(), mTimelineLinePaint )
        while (leftStart < parent.width * 1.1) {
            val text = simpleDateFormat.format(timeInMillis)
            mTimelineLinePaint.getTextBounds(text, 0, text.length, mTextBounds)
            // Baseline sits the measured text height plus 8 dp above the band's bottom line, and
            // the tick drawn next covers the last 4 dp down to that line.
            c.drawText(text, leftStart, (mMarginTop + mHeight - mTextBounds.height() - ScreenUtils.dp2px(parent.context, 8f)).toFloat(), mTextPaint)
            c.drawLine(leftStart , (mMarginTop + mHeight - ScreenUtils.dp2px(parent.context, 4f)).toFloat(), leftStart, (mMarginTop + mHeight).toFloat(), mTimelineLinePaint )
            leftStart += hourWidth / 2
            timeInMillis += 1800000L
        }
    }
}
