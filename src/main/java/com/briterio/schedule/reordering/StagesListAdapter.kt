/*
 * Adapter over a mutable list of stages that it reorders in place. Each row's check box reads and
 * writes the set of excluded stage ids in UserPreferences. Each row's up button moves its stage
 * one place earlier and saves the new id order. After either change, the listener gets that same
 * list object, now in its current order.
 */
package com.briterio.schedule.reordering

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.performers.model.database.entity.Stage
import com.briterio.schedule.R

/**
 * The day's stages, each with a box to show or hide it and a button to move it up; each change is
 * kept in the user preferences and told to the listener.
 */
class StagesListAdapter(
    private val stages: MutableList<Stage>,
    private val listener: OnStageReorderedListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnStageReorderedListener {
        fun onOrderedStageListChanged(stages: MutableList<Stage>)
    }

    override fun getItemCount() = stages.size

    /**
     * Rows keep no holder state; their views are found again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.schedule_li_stage_reorder, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        val stage = stages[position]
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.chk_stage_visible)
        // Clears the old handler first, since a recycled row's box would otherwise fire its
        // previous stage's handler when isChecked is set below.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = stage.name
        checkBox.isChecked = stage.getId() !in UserPreferences.getExcludedScheduleStages(context)
        checkBox.setOnCheckedChangeListener { _, visible ->
            val excluded = UserPreferences.getExcludedScheduleStages(context).toMutableSet()
            if (visible) excluded.remove(stage.getId()) else excluded.add(stage.getId())
            UserPreferences.setExcludedScheduleStages(context, excluded)
            listener?.onOrderedStageListChanged(stages)
        }

        holder.itemView.findViewById<android.view.View>(R.id.btn_stage_up).setOnClickListener {
            // The position is read at click time, not captured at bind, because moves shift rows
            // without rebinding them; the first row (0) and an unbound holder (-1) do nothing.
            val from = holder.bindingAdapterPosition
            if (from > 0) {
                // removeAt returns the stage, which goes back in one slot earlier; for example,
                // moving from 3 puts it at index 2 and pushes the former index-2 stage to 3.
                stages.add(from - 1, stages.removeAt(from))
                notifyItemMoved(from, from - 1)
                // The whole current order is saved as ids, replacing the order stored before.
                UserPreferences.setOrderedScheduleStages(context, stages.map { it.getId() })
                listener?.onOrderedStageListChanged(stages)
            }
        }
    }
}
