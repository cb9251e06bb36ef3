/*
 * Renders one group header of the schedule list: bind writes the group's timeLabel into the
 * txt_title view that the inflated layout must contain.
 */
package com.briterio.schedule.schedulelist

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.schedule.R

/**
 * Section header of the schedule list, bound to its group: shows the group's label (an hour, now or
 * upcoming).
 */
class ScheduleListGroupHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IBindableView<ScheduleListDayFragment.ScheduleListGroup> {

    override fun bind(model: ScheduleListDayFragment.ScheduleListGroup) {
        // The view is looked up on every bind rather than cached.
        findViewById<TextView>(R.id.txt_title).text = model.timeLabel
    }
}
