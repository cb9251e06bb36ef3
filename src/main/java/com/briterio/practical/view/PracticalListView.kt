/*
 * A vertical list of practical pages backed by a cursor collection. setCollection must be called
 * before any rows appear: it stores the collection and title, then builds the bindable adapter
 * over practical_li_item rows, with this view as the click listener. A click looks the page up by
 * its position and opens its practical URI through the app, passing the stored title along.
 */
package com.briterio.practical.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.CursorCollection

import com.briterio.base.CoreApp
import com.briterio.practical.R
import com.briterio.practical.model.entity.Practical

/**
 * The pages of a collection; a tap opens "practical/<id>", titled by the collection.
 */
class PracticalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs), BindableRecycleViewAdapter.ItemClickListener {

    /**
     * Public to read, but set only through setCollection, so clicks always resolve against the
     * collection the adapter shows.
     */
    var collection: CursorCollection<Practical?>? = null
        private set

    private var title: String? = null

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    fun setCollection(collection: CursorCollection<Practical?>, title: String?) {
        this.collection = collection
        this.title = title
        val adapter = BindableRecycleViewAdapter(context, R.layout.practical_li_item, collection)
        adapter.setItemClickListener(this)
        this.adapter = adapter
    }

    override fun onItemClicked(itemView: Any, position: Int) {
        // Returns without doing anything when no collection is set or the position has no item.
        val page = collection?.getItem(position) ?: return
        val app = CoreApp.from(context)
        val builder = app.uriBuilder.setPath("practical/${page.id}")
        // A null title adds no nav_title parameter at all, rather than an empty one.
        title?.let { builder.setParam("nav_title", it) }
        app.open(context, builder.build())
    }
}
