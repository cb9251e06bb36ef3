/*
 * RecyclerView that lays its rows out as a vertical list and shows stages once setCollection gives
 * it a list.
 */
package com.briterio.stages.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable

import com.briterio.performers.model.database.entity.Stage
import com.briterio.stages.R

/**
 * The stages list: one StagesListItemView row (stages_li_item) per stage, in the given order.
 * Each row opens its stage itself.
 */
class StagesListView : RecyclerView {

    constructor(context: Context) : super(context)

    /**
     * The attribute constructor is the one used when the view is inflated from a layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs after either constructor, so the layout manager is set whether the view is built in
     * code or inflated.
     */
    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Each call builds a new adapter over the list, replacing the old one and all its rows rather
     * than updating them.
     */
    fun setCollection(collection: List<Stage>) {
        adapter = BindableRecycleViewAdapter(context, R.layout.stages_li_item, ArrayListObservable(collection))
    }
}
