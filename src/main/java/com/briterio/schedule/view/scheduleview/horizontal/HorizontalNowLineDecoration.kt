/*
 * Draws a vertical current-time marker with a boxed label over the schedule. onDrawOver turns the
 * time elapsed since windowStartMillis into an x offset, adds the layout manager's scroll, and
 * passes the result to onDrawLine. onDrawLine draws the line and the label, and pins the label
 * beside an arrow bitmap when the marker is near or past either edge. Paints and bitmaps are built
 * once in init and reused on every frame.
 */
package com.briterio.schedule.view.scheduleview.horizontal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils

import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.application.util.getBitmap
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils

import com.briterio.base.util.StyleUtil
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.schedule.R
import com.briterio.schedule.util.ScheduleScale
import com.briterio.schedule.view.scheduleview.IScheduleLayoutManager

/**
 * Class to draw the current time indication line on the schedule
 */
class HorizontalNowLineDecoration(@Orientation private val mOrientation: Int, private val context: Context, private val editionDate: EditionDate?, private val windowStartMillis : Long) :
    RecyclerView.ItemDecoration() {
    private val mNowLabelBounds = Rect()
    private val mNowArrowSize = ScreenUtils.dp2px(context, 10f)
    private val mNowArrowMargin = ScreenUtils.dp2px(context, 4f)
    private var mNowBlockHalfWidth = (mNowArrowSize / 2).toInt()
    private val mNowLabelPaint: Paint
    private val mLinePaint: Paint
    private val mArrowLeftBitmap : Bitmap
    private val mArrowRightBitmap : Bitmap


    init {
        mNowLabelPaint = Paint()
        mNowLabelPaint.textAlign = Paint.Align.CENTER
        mNowLabelPaint.color = StyleUtil.getColorFromStyle(context, R.style.horizontal_schedule_now_title,
            android.R.attr.textColor, Color.BLACK)

        mNowLabelPaint.textSize = StyleUtil.getDimenFromStyle(context,
            R.style.horizontal_schedule_now_title, android.R.attr.textSize, 16)

        val fontFamilyName = StyleUtil.getStringFromStyle(context, R.style.horizontal_schedule_now_title, com.briterio.base.R.attr.typeface)
        if (!TextUtils.isEmpty(fontFamilyName)) {
            mNowLabelPaint.typeface = TypefaceUtils.load(context, fontFamilyName!!)
        }

        mLinePaint = Paint()
        mLinePaint.isAntiAlias = true
        mLinePaint.strokeWidth = ScreenUtils.dp2px(context, 2f)
        mLinePaint.style = Paint.Style.FILL
        // The same paint also fills the label box in onDrawLine, so the line and the box share
        // this color; the fallback of 0 is fully transparent.
        mLinePaint.color = StyleUtil.getColorFromStyle(context, R.style.horizontal_schedule_now_container,
            android.R.attr.background, 0)

        mArrowLeftBitmap = getBitmap(context.resources, R.drawable.ico_schedule_now_arrow_left)
        mArrowRightBitmap = getBitmap(context.resources, R.drawable.ico_schedule_now_arrow_right)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Elapsed milliseconds since the window start; this is negative before the window opens,
        // which places the marker left of the content start.
        val now = (System.currentTimeMillis() - windowStartMillis);
        val scroll = if (mOrientation == RecyclerView.HORIZONTAL) (parent.layoutManager as? IScheduleLayoutManager)?.scrollX ?: 0 else parent.layoutManager?.computeVerticalScrollOffset(state) ?: 0

        // Position is elapsed hours times hour width plus scroll, with the hour width truncated to
        // an int first; for example, 5,400,000 ms is 1.5 h, so with a 200 px hour and a scroll of
        // -100 the marker lands at 200 px.
        onDrawLine(c, parent, state, (scroll + ((now.toFloat() / 3600000) *  ScheduleScale.getHourWidth(parent.context, editionDate).toInt())))

    }

    fun onDrawLine(c: Canvas, parent: RecyclerView, state: RecyclerView.State?, position : Float) {
        c.save()
        // Origin sits 24 dp plus half an arrow below the top padding, and everything below is
        // drawn relative to it; save and restore undo these translations.
        val paddingTop = (parent.paddingTop + ScreenUtils.dp2px(parent.context, 24f).toInt() + (mNowArrowSize / 2))
        c.translate(position, paddingTop.toFloat())
        // The line is skipped once the marker is within one stroke width of the left edge or past
        // it, but the label is still drawn.
        if (position > mLinePaint.strokeWidth) {
            c.drawLine(0f, 0f, 0f, c.height.toFloat(), mLinePaint)
        }
        // Near or past the right edge, the origin is pinned one arrow plus a margin inside the
        // edge, the arrow is drawn above it, and the label moves three margins further left; with
        // a 10 dp arrow and a 4 dp margin this applies within 26 dp of the edge.
        if (c.width - (mNowArrowSize + (4 * mNowArrowMargin)) < position) {
            c.translate(c.width - (mNowArrowSize + mNowArrowMargin) - position, 0f)
            c.drawBitmap(mArrowRightBitmap, mNowArrowMargin, -mArrowRightBitmap.height.toFloat(), null)
            c.translate(-mNowArrowMargin * 3, 0f)
        } else if (position < ((4 * mNowArrowMargin) + mNowArrowSize)) {
            c.translate(mNowArrowSize + mNowArrowMargin - position, 0f)
            c.drawBitmap(mArrowLeftBitmap, -mArrowLeftBitmap.width.toFloat() - mNowArrowMargin, -mArrowLeftBitmap.height.toFloat(), null)
            c.translate(mNowArrowMargin * 3, 0f)
        }

        val now = context.getString(R.string.news_minischedule_tag_now)
        val text = now.toUpperCase()
        mNowLabelPaint.getTextBounds(text, 0, text.length, mNowLabelBounds)
        val halfWidth = ScreenUtils.dp2px(context, 4f)
        // Box reaches 4 dp beyond the text bounds on each side and 4 dp below the baseline,
        // centred on the origin to match the centred text.
        c.drawRect(-halfWidth.toFloat() - (mNowLabelBounds.width() / 2),
            -halfWidth.toFloat() - mNowLabelBounds.height(),
            halfWidth.toFloat() + (mNowLabelBounds.width() / 2),
            halfWidth.toFloat(), mLinePaint)

        c.drawText(text, 0f, 0f, mNowLabelPaint)

        c.restore()
    }

}
