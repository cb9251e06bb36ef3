/*
 * Lists the categories the database marks as addable for the given map, one padded TextView row
 * each. The categories are read once, at construction and on the calling thread, so a later
 * database change needs a new adapter.
 */
package com.briterio.fullmap.view.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.repository.CategoryRepository

/**
 * The categories a user may drop a pin of on the map; a tap hands the category to the callback.
 */
class AddPoiRecyclerViewAdapter(
    context: Context,
    mapId: String?,
    private var callback: ((Category) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * use closes the cursor after the rows are read, even when reading throws. A null mapId is
     * passed to the query as it is.
     */
    private val categories: List<Category> =
        (DatabaseStorage.get(context).getRepository(Category::class.java) as CategoryRepository).let { repo ->
            repo.cursorFindAddableUserCategories(mapId).use { repo.getObjectListFromCursor(it) }
        }

    fun setOnCategorySelectedCallback(callback: ((Category) -> Unit)?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 16dp converted to pixels for the current screen density and applied on all four sides.
        val padding = ScreenUtils.dp2px(parent.context, 16f).toInt()
        return object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = categories[position]
        (holder.itemView as TextView).text = category.name
        // callback is read at click time, so one set later through setOnCategorySelectedCallback
        // also reaches rows already bound. A null callback makes taps do nothing.
        holder.itemView.setOnClickListener { callback?.invoke(category) }
    }

    override fun getItemCount() = categories.size
}
