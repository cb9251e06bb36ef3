/*
 * One CheckBox row per category. A row is checked when the category's id is absent from the
 * excluded set in UserPreferences. Each toggle writes the updated set back at once.
 */
package com.briterio.fullmap.view.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.pois.model.database.entity.Category

/**
 * The map's categories, each checked while shown; unchecking one hides it, kept in the user's
 * preferences.
 */
class CategoryFilterAdapter(private val context: Context, private val categories: List<Category>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = categories[position]
        val id = category.id.toString()
        (holder.itemView as CheckBox).apply {
            // Clearing the listener first stops the isChecked assignment below from firing a
            // recycled row's old listener and writing the previous category's state.
            setOnCheckedChangeListener(null)
            text = category.name
            isChecked = id !in UserPreferences.getExcludedMapCategories(context)
            setOnCheckedChangeListener { _, shown ->
                val excluded = UserPreferences.getExcludedMapCategories(context).toMutableSet()
                if (shown) excluded.remove(id) else excluded.add(id)
                UserPreferences.setExcludedMapCategories(context, excluded)
            }
        }
    }

    override fun getItemCount() = categories.size
}
