/*
 * Builds and shows one day's timetable in a single RecyclerView. open filters the day's
 * performances to the given stages and turns performances, stage hosts and stage titles into Entry
 * items for EntryAdapter, which stamps each item view with its stage index, type and times. A
 * layout manager then places the views from those stamps: HorizontalScheduleLayoutManager with
 * timeline and now-line decorations for rows, or the private ColumnsLayoutManager for columns.
 * Drags and stops are passed to the listener given to setScheduleScrollListener.
 */
package com.briterio.schedule.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.schedule.R
import com.briterio.schedule.util.ScheduleScale
import com.briterio.schedule.view.scheduleview.IScheduleLayoutManager
import com.briterio.schedule.view.scheduleview.ScheduleEntryFrameLayout
import com.briterio.schedule.view.scheduleview.ScheduleEntryView.EntryType
import com.briterio.schedule.view.scheduleview.horizontal.HorizontalNowLineDecoration
import com.briterio.schedule.view.scheduleview.horizontal.HorizontalScheduleLayoutManager
import com.briterio.schedule.view.scheduleview.horizontal.RowDimensions
import com.briterio.schedule.view.scheduleview.horizontal.TimelineRecyclerviewDecorator
import com.briterio.stagehosts.entity.StageHost

/**
 * The timetable of one day: a column (vertical) or a row (horizontal) per stage, with the stage's
 * name, its performances placed by start and end time and, in rows, its stage hosts.
 */
class ScheduleLayout : FrameLayout {

    /**
     * Told when the user starts dragging the timetable and when its scrolling comes to rest.
     */
    interface ScheduleScrollListener {
        fun onStartScroll()
        fun onStopScroll()
    }

    private var scrollListener: ScheduleScrollListener? = null
    /**
     * Looked up by id on each access, so it resolves only after inflation.
     */
    private val schedule: RecyclerView get() = findViewById(R.id.schedule)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Registered here because the RecyclerView exists only once inflation is done. SETTLING is
        // ignored, so a drag followed by a fling gives one start and one stop, while a scroll that
        // settles without a drag gives a stop alone.
        schedule.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> scrollListener?.onStartScroll()
                    RecyclerView.SCROLL_STATE_IDLE -> scrollListener?.onStopScroll()
                }
            }
        })
    }

    fun setScheduleScrollListener(listener: ScheduleScrollListener?) {
        scrollListener = listener
    }

    /**
     * The timetable sits below the toolbar in its layout, so the stage list needs no offset of its own.
     */
    fun setStageListOffset(px: Int) {
    }

    /**
     * Redraws the now line and timeline, which follow the clock.
     */
    fun onResume() {
        // Only the horizontal mode adds decorations, so in columns this redraws nothing extra.
        schedule.invalidateItemDecorations()
    }

    /**
     * Shows the day's performances on the given stages (only those in performanceIds when given),
     * scrolled to scrollX, scrollY (zero or negative, as IScheduleLayoutManager reports them).
     * False when there is nothing to show.
     */
    fun open(date: EditionDate, stages: List<Stage>, stageHosts: List<StageHost>, performanceIds: Set<String>?,
             filter: String?, mode: String?, isHorizontal: Boolean, scrollX: Int, scrollY: Int): Boolean {
        val artistDataProvider = DataProviders.from(context).get(ArtistDataProvider::class.java)
        // Each shown stage's id maps to its position, which becomes the row or column and the
        // index into colors.
        val stageIndex = stages.withIndex().associate { it.value.getId() to it.index }
        // Keeps performances on a shown stage and drops those whose start equals end, since they
        // have no extent to draw. When performanceIds is given, it also drops those whose id is
        // not in it.
        val performances = artistDataProvider.getSchedule(date.id, filter, mode).filter {
            it.stage_id in stageIndex && it.start_time != it.end_time && (performanceIds == null || it.id.toString() in performanceIds)
        }
        if (performances.isEmpty()) {
            // Clearing the adapter removes whatever an earlier open call showed.
            schedule.adapter = null
            return false
        }

        // The window's start and end place every entry and bound the scroll.
        val window = artistDataProvider.getDayTimewindow(date.id, filter, mode)
        val start = window.first
        val end = window.second
        // Landscape always gets rows, whatever isHorizontal says.
        val horizontal = isHorizontal || ScreenUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE
        // One colour per stage, in the same order as stages; a missing or unparsable colour string
        // falls back to the brand colour.
        val colors = stages.map { stage ->
            stage.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
                ?: ContextCompat.getColor(context, R.color.main_brand_color)
        }

        // Stage titles come last, so in columns they are drawn over the performances scrolled under them
        val entries = performances.map { Entry(EntryType.Performance, stageIndex.getValue(it.stage_id!!), it.startMillis, it.endMillis, it) } +
            (if (horizontal) stageHosts else emptyList()).mapNotNull { host ->
                val row = stages.indexOfFirst { it.id == host.stage_id }
                // Hosts whose stage is not shown are dropped, and hosts appear only in rows mode.
                // getValue on a performance's stage cannot fail, since the filter kept only ids in
                // stageIndex. Stage titles span the whole window.
                if (row < 0) null else Entry(EntryType.StageHost, row, millis(host.startTime), millis(host.endTime), host)
            } +
            stages.mapIndexed { i, stage -> Entry(EntryType.Stage, i, start, end, stage) }

        val titleHeight = dp(40f)
        schedule.adapter = EntryAdapter(entries, colors, date, horizontal)
        // Old decorations are removed first, or each horizontal open would stack another timeline
        // and now line.
        while (schedule.itemDecorationCount > 0) schedule.removeItemDecorationAt(0)
        if (horizontal) {
            val scale = ScheduleScale.getHourScaleHorizontal(context, date)
            val hostRows = stageHosts.map { it.stage_id }.toSet()
            var y = 0f
            // Rows stack top to bottom, each a 40dp title, 88dp of performances, and a 24dp host
            // band when any host names the stage. With a hosted stage first, the rows start at 0
            // and 152dp.
            val rows = stages.map { stage ->
                val hostHeight = if (stage.id in hostRows) dp(24f) else 0f
                RowDimensions(y, titleHeight, dp(88f), hostHeight).also { y += titleHeight + dp(88f) + hostHeight }
            }
            // The top padding is the horizontal top padding plus the timeline height; the bottom
            // padding is kept.
            schedule.setPadding(0, resources.getDimensionPixelSize(R.dimen.schedule_padding_top_horizontal) +
                resources.getDimensionPixelSize(R.dimen.horizontal_schedule_timeline_height_today), 0, schedule.paddingBottom)
            // scrollX is negated into a non-negative offset, while scrollY is passed as given.
            schedule.layoutManager = HorizontalScheduleLayoutManager(rows, start, end, scale, -scrollX, scrollY)
            schedule.addItemDecoration(TimelineRecyclerviewDecorator(context, start, end, date))
            schedule.addItemDecoration(HorizontalNowLineDecoration(RecyclerView.HORIZONTAL, context, date, start))
        } else {
            // Resets any top padding an earlier horizontal open set on this same RecyclerView.
            schedule.setPadding(0, 0, 0, schedule.paddingBottom)
            // Columns are 180dp wide; both scroll values are negated into non-negative offsets,
            // which onLayoutChildren clamps to the content.
            schedule.layoutManager = ColumnsLayoutManager(dp(180f).toInt(), titleHeight.toInt(), stages.size, start, end,
                ScheduleScale.getHourScaleVertical(context, date), -scrollX, -scrollY)
        }
        return true
    }

    private fun dp(value: Float) = ScreenUtils.dp2px(context, value)

    private fun millis(iso: String?) = iso?.let { runCatching { ISO8601Date.ISO8601.toCalendar(it).timeInMillis }.getOrNull() } ?: 0L

    /**
     * index is the stage's position in stages; model is the Performance, StageHost or Stage shown.
     */
    private class Entry(val type: EntryType, val index: Int, val start: Long, val end: Long, val model: Any)

    /**
     * A stage's title or a stage host: its name on the stage's colour.
     */
    private class LabelView(context: Context) : ScheduleEntryFrameLayout(context) {
        val text = TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(16, 0, 16, 0)
            maxLines = 1
            setTextColor(Color.WHITE)
        }

        init {
            addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    private class EntryAdapter(
        val entries: List<Entry>, val colors: List<Int>, val date: EditionDate, val horizontal: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = entries.size

        /**
         * Type 1 inflates a performance view; type 0 builds a LabelView, shared by stage titles
         * and hosts.
         */
        override fun getItemViewType(position: Int) = if (entries[position].type == EntryType.Performance) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == 1)
                // onBindViewHolder casts this view to PerformanceView, so the layout's root must
                // be one.
                LayoutInflater.from(parent.context).inflate(R.layout.schedule_view_performance, parent, false)
            else
                LabelView(parent.context)
            return object : RecyclerView.ViewHolder(view) {}
        }

        /**
         * Stamps the placement fields the layout managers read, then fills the view by model type.
         * Label views take their stage's colour as background, and performance views get it passed
         * to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val view = holder.itemView as ScheduleEntryFrameLayout
            view.categoryIndex = entry.index
            view.entryType = entry.type
            view.startTime = entry.start
            view.endTime = entry.end
            when (val model = entry.model) {
                is Performance -> (view as PerformanceView).bind(model, colors[entry.index], date, horizontal)
                is Stage -> (view as LabelView).text.text = model.name
                is StageHost -> (view as LabelView).text.text = model.name
            }
            if (view is LabelView) view.setBackgroundColor(colors[entry.index])
        }
    }

    /**
     * Columns: one per stage, its title on top (kept there while the day scrolls under it), then
     * its performances from the window's start down, scale px per ms.
     */
    private class ColumnsLayoutManager(
        val columnWidth: Int, val titleHeight: Int, val columns: Int, val windowStart: Long, val windowEnd: Long,
        val scale: Double, private var offsetX: Int, private var offsetY: Int
    ) : RecyclerView.LayoutManager(), IScheduleLayoutManager {

        override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

        override fun canScrollHorizontally() = true
        override fun canScrollVertically() = true

        /**
         * Lays out every entry on each pass; none is skipped or recycled for being off screen.
         * Offsets are clamped first, since the size or content may have shrunk since the last
         * pass.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            detachAndScrapAttachedViews(recycler)
            offsetX = offsetX.coerceIn(0, maxX())
            offsetY = offsetY.coerceIn(0, maxY())
            for (position in 0 until itemCount) {
                val view = recycler.getViewForPosition(position)
                addView(view)
                val entry = view as ScheduleEntryFrameLayout
                // For example, with paddingLeft 0, columnWidth 500, column 2 and offsetX 300, left
                // is 700.
                val left = paddingLeft + entry.categoryIndex * columnWidth - offsetX
                val top: Int
                val bottom: Int
                if (entry.entryType == EntryType.Stage) {
                    top = paddingTop
                    bottom = top + titleHeight
                } else {
                    // Below the title band, time maps linearly. A start 1,800,000 ms after
                    // windowStart at scale 0.0005 is 900 px, so top = paddingTop + titleHeight +
                    // 900 - offsetY. Stage titles instead stay pinned at the top and ignore
                    // offsetY.
                    top = paddingTop + titleHeight + ((entry.startTime - windowStart) * scale).toInt() - offsetY
                    bottom = paddingTop + titleHeight + ((entry.endTime - windowStart) * scale).toInt() - offsetY
                }
                // Exact sizes in the layout params make the measure below exact, so each view
                // fills its column and time span.
                view.layoutParams.width = columnWidth
                view.layoutParams.height = bottom - top
                measureChildWithMargins(view, 0, 0)
                layoutDecorated(view, left, top, left + columnWidth, bottom)
            }
        }

        /**
         * Content width minus the viewport, never below 0: five columns of 500 in a view 1080 wide
         * give 1420.
         */
        private fun maxX() = (paddingLeft + columns * columnWidth + paddingRight - width).coerceAtLeast(0)

        /**
         * The same for height: the title band plus the whole window at scale, plus padding, minus
         * the view's height.
         */
        private fun maxY() = (paddingTop + titleHeight + ((windowEnd - windowStart) * scale).toInt() + paddingBottom - height).coerceAtLeast(0)

        /**
         * Clamps dx to the content and returns what was consumed, so RecyclerView stops a fling at
         * the edge. Titles move sideways with their columns.
         */
        override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
            val scrolled = (offsetX + dx).coerceIn(0, maxX()) - offsetX
            offsetX += scrolled
            offsetChildrenHorizontal(-scrolled)
            return scrolled
        }

        /**
         * Stage titles stay put here, so they remain on top while performances pass under them;
         * titles are added last and so are drawn above.
         */
        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
            val scrolled = (offsetY + dy).coerceIn(0, maxY()) - offsetY
            offsetY += scrolled
            for (i in 0 until childCount) {
                val child = getChildAt(i)!!
                if ((child as ScheduleEntryFrameLayout).entryType != EntryType.Stage) child.offsetTopAndBottom(-scrolled)
            }
            return scrolled
        }

        /**
         * Offsets are reported negated, as zero or negative values, which open negates back when
         * given them.
         */
        override fun getScrollX() = -offsetX

        override fun getScrollY() = -offsetY
    }
}
