/*
 * A RecyclerView lays Sponsors items out vertically with a slide-in-down animator. setCollection
 * wraps the list in a bindable adapter and registers this view as its click listener. A click
 * records analytics when the item has a link and then runs that link's action.
 */
package com.briterio.sponsors.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable

import com.briterio.base.analytics.Analytics
import com.briterio.sponsors.R
import com.briterio.sponsors.model.entity.Sponsors

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class SponsorsListView: RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    constructor(context: Context): super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(context, attrs)
    }

    /**
     * attrs is not read; both constructors apply only the layout manager and the animator.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        itemAnimator= SlideInDownAnimator()
    }

    /**
     * Each call builds a new adapter that replaces the previous one, so the list is reloaded
     * rather than appended to.
     */
    fun setCollection(collection: List<Sponsors>){
        val adapter = BindableRecycleViewAdapter(
            context,
            R.layout.sponsors_li_item,
            ArrayListObservable<Sponsors>(collection)
        )
        adapter.setItemClickListener(this)
        this.adapter = adapter
    }

    /**
     * viewModel must be a SponsorsListItem, otherwise the cast throws. A null title is tracked as
     * an empty string. Any exception from executeAction is caught and dropped, so a failing link
     * makes the click do nothing.
     */
    override fun onItemClicked(viewModel: Any, position: Int) {
        (viewModel as SponsorsListItem).let {

            if(it.mItemLink != null)
                Analytics.getAnalytics().trackSponsorSelected(it.mModel.title ?: "", it.mModel.getId())

            try{ it.mItemLink?.executeAction(context) }
            catch(e: Exception){ }
        }
    }
}
